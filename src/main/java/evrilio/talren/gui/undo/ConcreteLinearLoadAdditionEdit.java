/*
 * Undoable edit for adding a linear load or a family of them. Redo appends the load to the project
 * and resynchronizes the loads. Undo drops any selection on the load or a member, removes it and
 * resynchronizes. The constructor only records the load, its name and a load memory, leaving the
 * project as is. Redo stores the memory before inserting, and undo restores it after removing, so
 * each store has a matching restore.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.ConcreteLinearLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SingleLinearLoad;
import evrilio.talren.gui.MainFrame;

public class ConcreteLinearLoadAdditionEdit extends IndependantTalrenEdit {
    /**
     * The created linear load
     */
    private final ConcreteLinearLoad linearLoad;
    /**
     * Fixed at construction, so the labels keep the name the load had when added.
     */
    private final String linearLoadName;

    /**
     * Stored attributes
     */
    private final MemoryEdit.LoadMemory loadMemory;

    /**
     * Constructor
     *
     * @param linearLoad the created linear load
     */
    public ConcreteLinearLoadAdditionEdit(ConcreteLinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        this.linearLoadName = linearLoad.getName();
        this.loadMemory = new MemoryEdit.LoadMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // Cleared before the project changes, while redo sets it only once the load is in place.
        this.done = false;

        // Keeps the panel from selecting a load that is being removed. Family members must each be
        // a SingleLinearLoad or the cast throws, and the loop stops at the first selected one.
        if (this.linearLoad instanceof RealLinearLoad) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.linearLoad)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        } else if (this.linearLoad instanceof CompoundLoad) {
            Iterator iterator = ((CompoundLoad) this.linearLoad).iterator();
            while (iterator.hasNext()) {
                SingleLinearLoad singleLinearLoad = (SingleLinearLoad) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleLinearLoad) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }
        }

        ProjectUtils.getProject().removeLoad((Load) this.linearLoad);
        ProjectUtils.getProject().synchronizeLoads();
        // Restore runs after removal and synchronization, the mirror of redo's store-then-insert
        // order.
        this.loadMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Store precedes the insertion, so its content reflects the project before this load.
        this.loadMemory.store();

        ProjectUtils.getProject().addLoad((Load) this.linearLoad);
        ProjectUtils.getProject().synchronizeLoads();
        this.done = true;
    }

    @Override
    public String getPresentationName() {
        // RealLinearLoad picks the single-load label and other loads the family label, with the
        // name paired with "%c".
        if (this.linearLoad instanceof RealLinearLoad) {
            return Resource.getLabel(
                    "ajouter_charge_lineaire",
                    new String[]{"%c", this.linearLoadName});
        } else {
            return Resource.getLabel(
                    "ajouter_famille_charges_lineaires2",
                    new String[]{"%c", this.linearLoadName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.linearLoad instanceof RealLinearLoad) {
            return Resource.getLabel("charge_lineaire_creee");
        } else {
            return Resource.getLabel("famille_charges_lineaires_creee");
        }
    }
}
