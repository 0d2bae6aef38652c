/*
 * Undoable edit for adding an anchor or an anchor family to the project. Redo inserts it and
 * resynchronizes the reinforcements. Undo clears any selection that points at it and removes it
 * again. The constructor leaves the project untouched, so the insertion happens only through redo.
 * The reinforcement memory is stored just before each insertion and restored just after each
 * removal, so the two calls stay paired across repeated undo and redo.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundReinforcement;
import evrilio.talren.business.ConcreteAnchor;
import evrilio.talren.business.Reinforcement;
import evrilio.talren.business.RealAnchor;
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.gui.MainFrame;

public class ConcreteAnchorAdditionEdit extends IndependantTalrenEdit {
    /**
     * The added reinforcement
     */
    private final ConcreteAnchor anchor;
    /**
     * Captured once at construction, so both labels keep the name the anchor had when the edit was
     * made even if it is renamed later.
     */
    private final String anchorName;

    /**
     * Stored attributes
     */
    private final MemoryEdit.ReinforcementMemory reinforcementMemory;

    /**
     * Constructor
     *
     * @param anchor the added reinforcement
     */
    public ConcreteAnchorAdditionEdit(ConcreteAnchor anchor) {
        this.anchor = anchor;
        this.anchorName = anchor.getName();
        this.reinforcementMemory = new MemoryEdit.ReinforcementMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // The flag is cleared before the project changes; redo sets it only after its insertion is
        // complete.
        this.done = false;

        // The selection is cleared so the panel does not keep selecting an object that is leaving
        // the project. For a family, every member must be a SingleAnchor or the cast throws
        // ClassCastException, and the loop stops at the first selected member since only one
        // paintable is selected.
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
        // Restore runs only after the removal and synchronization, mirroring redo where store runs
        // before the insertion.
        this.reinforcementMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Store happens before the insertion, so whatever the memory records predates this anchor
        // being added.
        this.reinforcementMemory.store();

        ProjectUtils.getProject().addReinforcement((Reinforcement) this.anchor);
        ProjectUtils.getProject().synchronizeReinforcements();
        this.done = true;
    }

    @Override
    public String getPresentationName() {
        if (this.anchor instanceof RealAnchor) {
            // A RealAnchor gets the single-anchor label and any other ConcreteAnchor gets the
            // family label, with the saved name paired with the "%t" placeholder.
            return Resource.getLabel(
                    "ajouter_tirant",
                    new String[]{"%t", this.anchorName});
        } else {
            return Resource.getLabel(
                    "ajouter_famille_tirants2",
                    new String[]{"%t", this.anchorName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.anchor instanceof RealAnchor) {
            return Resource.getLabel("tirant_cree");
        } else {
            return Resource.getLabel("famille_tirants_creee");
        }
    }
}
