/*
 * Makes deleting a nail or nail family from the project undoable, with undo putting the nail back
 * at its old position. The constructor captures the nail's name and its index in the project's
 * reinforcement list. For a RealNail only, it also builds a variability-provider memory handler.
 * The index is read from the current list, so the edit has to be built while the nail is still in
 * the project. Redo stores both memories, clears any selection on the nail or its members, removes
 * it and resynchronizes. Undo reinserts it at the saved index, resynchronizes and restores the
 * memories.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteNail;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the deletion of a {@link ConcreteNail} from the project.
 */
public class ConcreteNailDeletionEdit extends IndependantTalrenEdit {
  private final ConcreteNail nail;
  private final String nailName;
  private final int nailIndex;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;
  private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

  /**
   * Constructor.
   *
   * @param nail the RealNail or Nail Family to delete
   */
  public ConcreteNailDeletionEdit(ConcreteNail nail) {
    this.nail = nail;
    nailName = nail.getName();
    // Captured before any removal; undo passes this index back to addReinforcement so the nail
    // regains its place in the list rather than being appended.
    nailIndex = Tools.indexOf(ProjectUtils.getProject().getReinforcements(), nail);
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
    // Families get no handler, so the field is null, and both undo and redo check for that before
    // storing or restoring.
    if (nail instanceof RealNail) {
      variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealNail) nail);
    }
    else {
      variabilityProviderMemoryHandler = null;
    }
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      ProjectUtils.getProject().addReinforcement((Reinforcement) nail, nailIndex);
      ProjectUtils.getProject().synchronizeReinforcements();
      // Restoring follows reinsertion and resynchronization, mirroring redo, which stores both
      // memories before it removes the nail.
      reinforcementMemory.restore();
      if (variabilityProviderMemoryHandler != null) {
        variabilityProviderMemoryHandler.restore();
      }
    }
    else {
      throw new CannotUndoException();
    }
  }

  public void redo()
          throws CannotRedoException {
    if (canRedo()) {
      // Both memories are stored before the removal, so undo has the state from before the nail
      // left the project.
      reinforcementMemory.store();
      if (variabilityProviderMemoryHandler != null) {
        variabilityProviderMemoryHandler.store();
      }

      // We need to deselect the nail in the GraphicalPanel
      if (nail instanceof RealNail) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == nail) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (nail instanceof CompoundReinforcement) {
        // Each family member is checked against the selection, and the loop stops at the first
        // match; members must be SingleNail or the cast fails.
        for (Iterator iterator = ((CompoundReinforcement) nail).iterator(); iterator.hasNext(); ) {
          SingleNail singleNail = (SingleNail) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleNail) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The selection is cleared before this call, so the panel never keeps a selected paintable
      // that is no longer in the project.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) nail);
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
      return Resource.getLabel("supprimer_clou", new String[]{"%c", nailName});
    }
    return Resource.getLabel("supprimer_famille_clous", new String[]{"%c", nailName});
  }


  @Override
  public String getDoneMessage() {
    if (nail instanceof RealNail) {
      return Resource.getLabel("clou_supprime");
    }
    return Resource.getLabel("famille_clous_supprimee");
  }
}
