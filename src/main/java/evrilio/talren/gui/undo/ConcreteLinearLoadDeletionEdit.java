/*
 * Undoable edit for deleting a linear load or a family of them. Redo saves the load memory and,
 * for a single load, its variability data, clears a selection on the load or its members, then
 * removes it and resynchronizes. Undo reinserts the load at the index captured at construction,
 * resynchronizes, and restores the saved state. Stores always come before removal and restores
 * after reinsertion, so the saved data describes the project with the load present.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.ConcreteLinearLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SingleLinearLoad;
import evrilio.talren.gui.MainFrame;

public class ConcreteLinearLoadDeletionEdit extends IndependantTalrenEdit {
    /**
     * The concerned linear load
     */
    private final ConcreteLinearLoad linearLoad;
    /**
     * Kept from construction, so labels show the original name even if the load is renamed later.
     */
    private final String linearLoadName;
    /**
     * Index in the project's load list at construction, so the edit has to be built before the
     * load is removed.
     */
    private final int linearLoadIndex;

    /**
     * Stored attributes
     */
    private final MemoryEdit.LoadMemory loadMemory;
    private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    /**
     * Constructor
     *
     * @param linearLoad the deleted linear load
     */
    public ConcreteLinearLoadDeletionEdit(ConcreteLinearLoad linearLoad) {
        this.linearLoad = linearLoad;
        this.linearLoadName = linearLoad.getName();
        // For example, a load at index 1 is put back at index 1 on undo, not after the last load,
        // preserving the order of the others.
        this.linearLoadIndex = Tools.indexOf(
                ProjectUtils.getProject().getLoads(),
                linearLoad);
        this.loadMemory = new MemoryEdit.LoadMemory();
        // A variability handler is made only for a RealLinearLoad. Families get null, which undo
        // and redo test before use.
        if (linearLoad instanceof RealLinearLoad)
            this.variabilityProviderMemoryHandler =
                    new MemoryEdit.VariabilityProviderMemoryHandler(
                            (RealLinearLoad) linearLoad);
        else
            this.variabilityProviderMemoryHandler = null;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        this.done = false;

        // Inserting at the saved index returns the load to its earlier place rather than appending
        // it.
        ProjectUtils.getProject().addLoad(
                (Load) this.linearLoad, this.linearLoadIndex);
        ProjectUtils.getProject().synchronizeLoads();
        // Restores follow synchronization, so they act on the project once it contains the load
        // again.
        this.loadMemory.restore();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Stores run while the load is still in the project, before the selection is reset and the
        // load removed.
        this.loadMemory.store();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.store();

        // For a family, each member is cast to SingleLinearLoad; the first match with the
        // selection clears it and stops the loop.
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

        // Removal comes last, after storing and deselecting, and done is set only when it has
        // finished.
        ProjectUtils.getProject().removeLoad((Load) this.linearLoad);
        ProjectUtils.getProject().synchronizeLoads();
        this.done = true;
    }

    @Override
    public String getPresentationName() {
        // RealLinearLoad gets the single-load label and other loads the family label, with the
        // name bound to "%c".
        if (this.linearLoad instanceof RealLinearLoad) {
            return Resource.getLabel(
                    "supprimer_charge_lineaire",
                    new String[]{"%c", this.linearLoadName});
        } else {
            return Resource.getLabel(
                    "supprimer_famille_charges_lineaires",
                    new String[]{"%c", this.linearLoadName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.linearLoad instanceof RealLinearLoad) {
            return Resource.getLabel("charge_lineaire_supprimee");
        } else {
            return Resource.getLabel("famille_charges_lineaires_supprimee");
        }
    }
}
