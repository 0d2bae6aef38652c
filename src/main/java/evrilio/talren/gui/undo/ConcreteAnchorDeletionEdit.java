/*
 * Undoable edit for deleting an anchor or an anchor family. Undo reinserts it at the list position
 * it had when the edit was built, resynchronizes, then restores the saved reinforcement state.
 * Redo saves that state, drops any selection on the anchor or its members, and removes it. Redo
 * and undo work in mirrored order: store runs before the removal and restore after the
 * reinsertion. The extra variability handler exists only for a RealAnchor.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteAnchor;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.gui.MainFrame;

public class ConcreteAnchorDeletionEdit extends IndependantTalrenEdit {
    /**
     * The concerned reinforcement
     */
    private final ConcreteAnchor anchor;
    /**
     * Kept as a string at construction, so the label stays fixed even if the anchor is renamed
     * afterwards.
     */
    private final String anchorName;
    /**
     * Read from the current reinforcement list when the edit is built, so the edit must be created
     * while the anchor is still in the project.
     */
    private final int anchorIndex;

    /**
     * Stored attributes
     */
    private final MemoryEdit.ReinforcementMemory reinforcementMemory;
    private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    /**
     * Constructor
     *
     * @param anchor the deleted reinforcement
     */
    public ConcreteAnchorDeletionEdit(final ConcreteAnchor anchor) {
        this.anchor = anchor;
        this.anchorName = anchor.getName();
        // An anchor found at index 2 is later put back at index 2 rather than appended, which
        // keeps the relative order of the other reinforcements.
        this.anchorIndex = Tools.indexOf(
                ProjectUtils.getProject().getReinforcements(),
                anchor);
        this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
        // Only a RealAnchor is handed to a variability handler. For families the field is null,
        // and both undo and redo test for null before using it.
        if (anchor instanceof RealAnchor)
            this.variabilityProviderMemoryHandler =
                    new MemoryEdit.VariabilityProviderMemoryHandler(
                            (RealAnchor) anchor);
        else
            this.variabilityProviderMemoryHandler = null;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        this.done = false;

        // Reinsertion uses the saved index instead of appending, so the anchor returns to the
        // position it had before deletion.
        ProjectUtils.getProject().addReinforcement(
                (Reinforcement) this.anchor, this.anchorIndex);
        ProjectUtils.getProject().synchronizeReinforcements();
        // Restores run after synchronization, so they act on a project that again contains the
        // anchor.
        this.reinforcementMemory.restore();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Both stores happen while the anchor is still in the project, before the selection is
        // cleared and the anchor removed.
        this.reinforcementMemory.store();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.store();

        // For a family, each member is cast to SingleAnchor and compared with the selection. The
        // first match clears it and ends the loop.
        if (this.anchor instanceof RealAnchor) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.anchor)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        } else if (this.anchor instanceof CompoundReinforcement) {
            Iterator iterator = ((CompoundReinforcement) this.anchor).iterator();
            while (iterator.hasNext()) {
                SingleAnchor singleAnchor = (SingleAnchor) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleAnchor) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }
        }

        ProjectUtils.getProject().removeReinforcement((Reinforcement) this.anchor);
        ProjectUtils.getProject().synchronizeReinforcements();
        this.done = true;

    }

    @Override
    public String getPresentationName() {
        // RealAnchor selects the single-anchor label, and anything else selects the family label,
        // with the name bound to "%t".
        if (this.anchor instanceof RealAnchor) {
            return Resource.getLabel(
                    "supprimer_tirant",
                    new String[]{"%t", this.anchorName});
        } else {
            return Resource.getLabel(
                    "supprimer_famille_tirants",
                    new String[]{"%t", this.anchorName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.anchor instanceof RealAnchor) {
            return Resource.getLabel("tirant_supprime");
        } else {
            return Resource.getLabel("famille_tirants_supprimee");
        }
    }
}
