/*
 * Undoable edit for adding a distributed load or a family of them. Redo inserts the load at the
 * end of the project's loads and resynchronizes them. Undo clears any selection on the load or one
 * of its members and then removes it. Construction only records the load, its name and a load
 * memory without changing the project. Each insertion in redo is preceded by storing the memory,
 * and each removal in undo is followed by restoring it.
 */
package evrilio.talren.gui.undo;

import java.util.Iterator;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.CompoundLoad;
import evrilio.talren.business.ConcreteDistributedLoad;
import evrilio.talren.business.Load;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.gui.MainFrame;

public class ConcreteDistributedLoadAdditionEdit extends IndependantTalrenEdit {
    /**
     * The created distributed load
     */
    private final ConcreteDistributedLoad distributedLoad;
    /**
     * Taken at construction time, so undo and redo labels show the name as it was when the load
     * was added.
     */
    private final String distributedLoadName;

    /**
     * Stored attributes
     */
    private final MemoryEdit.LoadMemory loadMemory;

    /**
     * Constructor
     *
     * @param distributedLoad the created distributed load
     */
    public ConcreteDistributedLoadAdditionEdit(
            ConcreteDistributedLoad distributedLoad) {
        this.distributedLoad = distributedLoad;
        this.distributedLoadName = distributedLoad.getName();

        // One memory object serves every undo and redo pair; each redo overwrites what the
        // previous store recorded.
        this.loadMemory = new MemoryEdit.LoadMemory();
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) throw new CannotUndoException();
        // Done is cleared up front, whereas redo sets it last, after the load is in place.
        this.done = false;

        // Selection must not stay on a load being removed. A single load is compared directly. For
        // a family, every member is cast to SingleDistributedLoad (a ClassCastException
        // otherwise), and the loop stops at the first selected member.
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

        ProjectUtils.getProject().removeLoad((Load) this.distributedLoad);
        ProjectUtils.getProject().synchronizeLoads();
        // Restore follows removal and synchronization, the reverse of redo where store precedes
        // the insertion.
        this.loadMemory.restore();
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) throw new CannotRedoException();

        // Store comes before the load is added, so its content predates the insertion.
        this.loadMemory.store();

        ProjectUtils.getProject().addLoad((Load) this.distributedLoad);
        ProjectUtils.getProject().synchronizeLoads();
        this.done = true;
    }

    @Override
    public String getPresentationName() {
        // RealDistributedLoad picks the single-load label; other loads pick the family label, with
        // the name paired with "%c".
        if (this.distributedLoad instanceof RealDistributedLoad) {
            return Resource.getLabel(
                    "ajouter_charge_repartie",
                    new String[]{"%c", this.distributedLoadName});
        } else {
            return Resource.getLabel(
                    "ajouter_famille_charges_reparties2",
                    new String[]{"%c", this.distributedLoadName});
        }
    }

    @Override
    public String getDoneMessage() {
        if (this.distributedLoad instanceof RealDistributedLoad) {
            return Resource.getLabel("charge_repartie_creee");
        } else {
            return Resource.getLabel("famille_charges_reparties_creee");
        }
    }
}
