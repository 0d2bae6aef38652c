/*
 * Makes adding a strut or strut family to the project undoable and redoable. Redo stores the
 * reinforcement memory, adds the strut to the project and resynchronizes the reinforcements. Undo
 * clears any graphical selection on the strut or its members, removes it, resynchronizes and then
 * restores that memory, so it runs redo's steps in reverse order. The menu and status-bar labels
 * depend on whether the strut is a RealStrut or a family.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteStrut;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the addition of a {@link ConcreteStrut} to the project.
 */
public class ConcreteStrutAdditionEdit extends IndependantTalrenEdit {
  private final ConcreteStrut strut;
  private final String strutName;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;

  /**
   * Constructor.
   *
   * @param strut the RealStrut or Family of Struts which has been added
   */
  public ConcreteStrutAdditionEdit(ConcreteStrut strut) {
    this.strut = strut;
    // The name is read once here, so the undo and redo labels keep the name the strut had when the
    // edit was built, even if it is renamed later.
    strutName = strut.getName();
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      // We need to deselect the strut in the GraphicalPanel
      if (strut instanceof RealStrut) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strut) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (strut instanceof CompoundReinforcement) {
        // For a family, each member is compared to the current selection, and the loop stops at
        // the first match because only one paintable can be selected. Every member must be a
        // SingleStrut, or the cast throws ClassCastException.
        for (Iterator iterator = ((CompoundReinforcement) strut).iterator(); iterator.hasNext(); ) {
          SingleStrut singleStrut = (SingleStrut) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleStrut) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The cast requires the ConcreteStrut to also be a Reinforcement; otherwise it throws
      // ClassCastException.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) strut);
      ProjectUtils.getProject().synchronizeReinforcements();
      // The memory is restored only after the removal and resynchronization, the reverse of redo.
      reinforcementMemory.restore();
    }
    else {
      throw new CannotUndoException();
    }
  }

  public void redo()
          throws CannotRedoException {
    if (canRedo()) {
      // Storing comes before the addition, so undo can put back what was held before the strut was
      // in the project.
      reinforcementMemory.store();
      ProjectUtils.getProject().addReinforcement((Reinforcement) strut);
      ProjectUtils.getProject().synchronizeReinforcements();
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    if (strut instanceof RealStrut) {
      return Resource.getLabel("ajouter_buton", new String[]{"%b", strutName});
    }
    return Resource.getLabel("ajouter_famille_butons2", new String[]{"%b", strutName});
  }


  @Override
  public String getDoneMessage() {
    if (strut instanceof RealStrut) {
      return Resource.getLabel("buton_cree");
    }
    return Resource.getLabel("famille_butons_creee");
  }
}
