/*
 * Makes deleting a strip or strip family from the project undoable, with undo putting the strip
 * back at its old position. The constructor captures the strip's name and its index in the
 * project's reinforcement list. For a RealStrip only, it also builds a variability-provider memory
 * handler. The index is read from the current list, so the edit has to be built while the strip is
 * still in the project. Redo stores both memories, clears any selection on the strip or its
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
import evrilio.talren.business.ConcreteStrip;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.gui.MainFrame;

/**
 * Talren edit for the deletion of a {@link ConcreteStrip} from the project.
 */
public class ConcreteStripDeletionEdit extends IndependantTalrenEdit {
  private final ConcreteStrip strip;
  private final String stripName;
  private final int stripIndex;
  private final MemoryEdit.ReinforcementMemory reinforcementMemory;
  private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

  /**
   * Constructor.
   *
   * @param strip the RealStrip or Strip Family to delete
   */
  public ConcreteStripDeletionEdit(ConcreteStrip strip) {
    this.strip = strip;
    stripName = strip.getName();
    // Captured before any removal; undo passes this index back to addReinforcement so the strip
    // regains its place in the list rather than being appended.
    stripIndex = Tools.indexOf(ProjectUtils.getProject().getReinforcements(), strip);
    reinforcementMemory = new MemoryEdit.ReinforcementMemory();
    // Families get no handler, so the field is null, and both undo and redo check for that before
    // storing or restoring.
    if (strip instanceof RealStrip) {
      variabilityProviderMemoryHandler = new MemoryEdit.VariabilityProviderMemoryHandler((RealStrip) strip);
    }
    else {
      variabilityProviderMemoryHandler = null;
    }
  }

  public void undo()
          throws CannotUndoException {
    if (canUndo()) {
      done = false;
      ProjectUtils.getProject().addReinforcement((Reinforcement) strip, stripIndex);
      ProjectUtils.getProject().synchronizeReinforcements();
      // Restoring follows reinsertion and resynchronization, mirroring redo, which stores both
      // memories before it removes the strip.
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
      // Both memories are stored before the removal, so undo has the state from before the strip
      // left the project.
      reinforcementMemory.store();
      if (variabilityProviderMemoryHandler != null) {
        variabilityProviderMemoryHandler.store();
      }

      // We need to deselect the strip in the GraphicalPanel
      if (strip instanceof RealStrip) {
        if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == strip) {
          MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        }
      }
      else if (strip instanceof CompoundReinforcement) {
        // Each family member is checked against the selection, and the loop stops at the first
        // match; members must be SingleStrip or the cast fails.
        for (Iterator iterator = ((CompoundReinforcement) strip).iterator(); iterator.hasNext(); ) {
          SingleStrip singleStrip = (SingleStrip) iterator.next();
          if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleStrip) {
            MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
            break;
          }
        }
      }
      // The selection is cleared before this call, so the panel never keeps a selected paintable
      // that is no longer in the project.
      ProjectUtils.getProject().removeReinforcement((Reinforcement) strip);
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
      return Resource.getLabel("supprimer_bande", new String[]{"%b", stripName});
    }
    return Resource.getLabel("supprimer_famille_bandes", new String[]{"%b", stripName});
  }


  @Override
  public String getDoneMessage() {
    if (strip instanceof RealStrip) {
      return Resource.getLabel("bande_supprimee");
    }
    return Resource.getLabel("famille_bandes_supprimee");
  }
}
