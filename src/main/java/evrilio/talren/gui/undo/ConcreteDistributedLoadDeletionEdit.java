/*
 * Undoable edit for deleting a distributed load or a family of them. Redo saves the load memory
 * and, for a single load, its variability data, drops any selection on the load or its members,
 * then removes it and resynchronizes. Undo puts the load back at the index recorded at
 * construction, resynchronizes, and restores what redo saved. Storing always precedes removal and
 * restoring always follows reinsertion.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.ConcreteDistributedLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.gui.MainFrame;

public class ConcreteDistributedLoadDeletionEdit extends IndependantTalrenEdit {
    /**
     * The concerned distributed load
     */
    private final ConcreteDistributedLoad distributedLoad;
    /**
     * Stored as a string at construction, so the labels keep the original name even after a later
     * rename.
     */
    private final String distributedLoadName;
    /**
     * Position in the project's load list when the edit was built, so the edit must be created
     * before the load is removed.
     */
    private final int distributedLoadIndex;

    /**
     * Stored attributes
     */
    private final MemoryEdit.LoadMemory loadMemory;
    private final MemoryEdit.VariabilityProviderMemoryHandler variabilityProviderMemoryHandler;

    /**
     * Constructor
     *
     * @param distributedLoad the distributed load to delete
     */
    public ConcreteDistributedLoadDeletionEdit(
            ConcreteDistributedLoad distributedLoad) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();
        // A load found at index 4 is reinserted at index 4 on undo instead of at the end, so the
        // other loads keep their order.
        this.distributedLoadIndex = Tools.indexOf(
                ProjectUtils.getProject().getLoads(),
                distributedLoad);
        this.loadMemory = new MemoryEdit.LoadMemory();
        // Only a RealDistributedLoad gets a variability handler. Families leave the field null,
        // and every use checks for null first.
        if (distributedLoad instanceof RealDistributedLoad)
            this.variabilityProviderMemoryHandler =
                    new MemoryEdit.VariabilityProviderMemoryHandler(
                            (RealDistributedLoad) distributedLoad);
        else
            this.variabilityProviderMemoryHandler = null;
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        this.done = false;

        // Uses the saved index so the load returns to its earlier slot rather than being appended.
        ProjectUtils.getProject().addLoad(
                (Load) this.distributedLoad, this.distributedLoadIndex);
        ProjectUtils.getProject().synchronizeLoads();
        // Restores come after synchronization, so they apply to a project that contains the load
        // again.
        this.loadMemory.restore();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Both stores run while the load is still present, before the selection is touched or the
        // load removed.
        this.loadMemory.store();
        if (this.variabilityProviderMemoryHandler != null)
            this.variabilityProviderMemoryHandler.store();

        // For a family, each member is cast to SingleDistributedLoad; the first one matching the
        // selection clears it and ends the loop.
        if (this.distributedLoad instanceof RealDistributedLoad) {
            if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == this.distributedLoad)
                MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
        } else if (this.distributedLoad instanceof CompoundLoad) {
            Iterator iterator = ((CompoundLoad) this.distributedLoad).iterator();
            while (iterator.hasNext()) {
                SingleDistributedLoad singleDistributedLoad = (SingleDistributedLoad) iterator.next();
                if (MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == singleDistributedLoad) {
                    MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);
                    break;
                }
            }
        }

        // Removal and synchronization come only after the stores and the selection reset, and done
        // is set last.
        ProjectUtils.getProject().removeLoad((Load) this.distributedLoad);
        ProjectUtils.getProject().synchronizeLoads();
        this.done = true;
    }

    @Override
    public String getPresentationName() {
        // RealDistributedLoad uses the single-load label and other loads use the family label,
        // with the name bound to "%c".
        if (this.distributedLoad instanceof RealDistributedLoad) {
            return Resource.getLabel(
                    "supprimer_charge_repartie",
                    new String[]{"%c", this.distributedLoadName});
        } else {
            return Resource.getLabel(
                    "supprimer_famille_charges_reparties",
                    new String[]{"%c", this.distributedLoadName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.distributedLoad instanceof RealDistributedLoad) {
            return Resource.getLabel("charge_repartie_supprimee");
        } else {
            return Resource.getLabel("famille_charges_reparties_supprimee");
        }
    }
}
