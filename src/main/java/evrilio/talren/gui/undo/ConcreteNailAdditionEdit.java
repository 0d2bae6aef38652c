/*
 * Makes adding a nail or nail family to the project undoable and redoable. Redo stores the
 * reinforcement memory, adds the nail to the project and resynchronizes the reinforcements. Undo
 * clears any graphical selection on the nail or its members, removes it, resynchronizes and then
 * restores that memory, so it runs redo's steps in reverse order. The menu and status-bar labels
 * depend on whether the nail is a RealNail or a family.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteNail;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the addition of a {@link ConcreteNail} to the project.
 */
public class ConcreteNailAdditionEdit extends IndependantTalrenEdit {
  private final ConcreteNail nail;
  private final String nailName;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;

  /**
   * Constructor.
   *
   * @param nail the RealNail or Family of Nails which has been added
   */
  public ConcreteNailAdditionEdit(ConcreteNail nail) {
    this.nail = nail;
    // The name is read once here, so the undo and redo labels keep the name the nail had when the
    // edit was built, even if it is renamed later.
    nailName = nail.getName();
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      // We need to deselect the nail in the GraphicalPanel
      if (nail instanceof RealNail) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (nail instanceof CompoundReinforcement) {
        // For a family, each member is compared to the current selection, and the loop stops at
        // the first match because only one paintable can be selected. Every member must be a
        // SingleNail, or the cast throws ClassCastException.
        for (Iterator iterator = ((CompoundReinforcement) nail).iterator(); iterator.hasNext(); ) {
          SingleNail singleNail = (SingleNail) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleNail) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The cast requires the ConcreteNail to also be a Reinforcement; otherwise it throws
      // ClassCastException.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) nail);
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
      // Storing comes before the addition, so undo can put back what was held before the nail was
      // in the project.
      reinforcementMemory.store();
      ProjectUtils.getProject().addReinforcement((Reinforcement) nail);
      ProjectUtils.getProject().synchronizeReinforcements();
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    if (nail instanceof RealNail) {
      return Resource.getLabel("ajouter_clou", new String[]{"%c", nailName});
    }
    return Resource.getLabel("ajouter_famille_clous2", new String[]{"%c", nailName});
  }


  @Override
  public String getDoneMessage() {
    if (nail instanceof RealNail) {
      return Resource.getLabel("clou_cree");
    }
    return Resource.getLabel("famille_clous_creee");
  }
}
