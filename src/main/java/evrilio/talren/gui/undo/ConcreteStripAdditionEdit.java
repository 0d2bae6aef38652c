/*
 * Makes adding a strip or strip family to the project undoable and redoable. Redo stores the
 * reinforcement memory, adds the strip to the project and resynchronizes the reinforcements. Undo
 * clears any graphical selection on the strip or its members, removes it, resynchronizes and then
 * restores that memory, so it runs redo's steps in reverse order. The menu and status-bar labels
 * depend on whether the strip is a RealStrip or a family.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteStrip;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the addition of a {@link ConcreteStrip} to the project.
 */
public class ConcreteStripAdditionEdit extends IndependantTalrenEdit {
  private final ConcreteStrip strip;
  private final String stripName;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;

  /**
   * Constructor.
   *
   * @param strip the RealStrip or Family of Strips which has been added
   */
  public ConcreteStripAdditionEdit(ConcreteStrip strip) {
    this.strip = strip;
    // The name is read once here, so the undo and redo labels keep the name the strip had when the
    // edit was built, even if it is renamed later.
    stripName = strip.getName();
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      // We need to deselect the strip in the GraphicalPanel
      if (strip instanceof RealStrip) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strip) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (strip instanceof CompoundReinforcement) {
        // For a family, each member is compared to the current selection, and the loop stops at
        // the first match because only one paintable can be selected. Every member must be a
        // SingleStrip, or the cast throws ClassCastException.
        for (Iterator iterator = ((CompoundReinforcement) strip).iterator(); iterator.hasNext(); ) {
          SingleStrip singleStrip = (SingleStrip) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleStrip) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The cast requires the ConcreteStrip to also be a Reinforcement; otherwise it throws
      // ClassCastException.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) strip);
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
      // Storing comes before the addition, so undo can put back what was held before the strip was
      // in the project.
      reinforcementMemory.store();
      ProjectUtils.getProject().addReinforcement((Reinforcement) strip);
      ProjectUtils.getProject().synchronizeReinforcements();
      done = true;
    }
    else {
      throw new CannotRedoException();
    }
  }

  @Override
  public String getPresentationName() {
    if (strip instanceof RealStrip) {
      return Resource.getLabel("ajouter_bande", new String[]{"%b", stripName});
    }
    return Resource.getLabel("ajouter_famille_bandes2", new String[]{"%b", stripName});
  }


  @Override
  public String getDoneMessage() {
    if (strip instanceof RealStrip) {
      return Resource.getLabel("bande_creee");
    }
    return Resource.getLabel("famille_bandes_creee");
  }
}
