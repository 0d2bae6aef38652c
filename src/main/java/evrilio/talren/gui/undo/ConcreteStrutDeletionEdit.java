/*
 * Makes deleting a strut or strut family from the project undoable, with undo putting the strut
 * back at its old position. The constructor captures the strut's name and its index in the
 * project's reinforcement list. For a RealStrut only, it also builds a variability-provider memory
 * handler. The index is read from the current list, so the edit has to be built while the strut is
 * still in the project. Redo stores both memories, clears any selection on the strut or its
 * members, removes it and resynchronizes. Undo reinserts it at the saved index, resynchronizes and
 * restores the memories.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteStrut;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealStrut;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the deletion of a {@link ConcreteStrut} from the project.
 */
public class ConcreteStrutDeletionEdit extends IndependantTalrenEdit {
  private final ConcreteStrut strut;
  private final String strutName;
  private final int strutIndex;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;
  private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

  /**
   * Constructor.
   *
   * @param strut the RealStrut or Family of Struts to delete
   */
  public ConcreteStrutDeletionEdit(ConcreteStrut strut) {
    this.strut = strut;
    strutName = strut.getName();
    // Captured before any removal; undo passes this index back to addReinforcement so the strut
    // regains its place in the list rather than being appended.
    strutIndex = Tools.indexOf(ProjectUtils.getProject().getReinforcements(), strut);
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
    // Families get no handler, so the field is null, and both undo and redo check for that before
    // storing or restoring.
    if (strut instanceof RealStrut) {
      variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealStrut) strut);
    }
    else {
      variabilityProviderMemoryHandler = null;
    }
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      ProjectUtils.getProject().addReinforcement((Reinforcement) strut, strutIndex);
      ProjectUtils.getProject().synchronizeReinforcements();
      // Restoring follows reinsertion and resynchronization, mirroring redo, which stores both
      // memories before it removes the strut.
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
      // Both memories are stored before the removal, so undo has the state from before the strut
      // left the project.
      reinforcementMemory.store();
      if (variabilityProviderMemoryHandler != null) {
        variabilityProviderMemoryHandler.store();
      }

      // We need to deselect the strut in the GraphicalPanel
      if (strut instanceof RealStrut) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strut) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (strut instanceof CompoundReinforcement) {
        // Each family member is checked against the selection, and the loop stops at the first
        // match; members must be SingleStrut or the cast fails.
        for (Iterator iterator = ((CompoundReinforcement) strut).iterator(); iterator.hasNext(); ) {
          SingleStrut singleStrut = (SingleStrut) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleStrut) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The selection is cleared before this call, so the panel never keeps a selected paintable
      // that is no longer in the project.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) strut);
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
      return Resource.getLabel("supprimer_buton", new String[]{"%b", strutName});
    }
    return Resource.getLabel("supprimer_famille_butons", new String[]{"%b", strutName});
  }


  @Override
  public String getDoneMessage() {
    if (strut instanceof RealStrut) {
      return Resource.getLabel("buton_supprime");
    }
    return Resource.getLabel("famille_butons_supprimee");
  }
}
