package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.SingleLoad;
import evrilio.talren.business.Stage;

/**
 * Activation ou désactivation d'une surcharge dans une phase : l'édition inverse l'activation de la surcharge.
 */
public class LoadActivationEdit extends IndependantTalrenEdit {

    private final SingleLoad load;
    private final Stage stage;
    /**
     * This is read once at construction. Redo writes its negation and undo writes it back, so the
     * edit flips the activation.
     */
    private final boolean oldEnabled;

    /**
     * Constructeur. À construire avant de modifier la phase : l'activation actuelle est lue ici.
     *
     * @param load surcharge
     * @param stage phase
     */
    public LoadActivationEdit(final SingleLoad load, final Stage stage) {
        this.load = load;
        this.stage = stage;
        oldEnabled = stage.isLoadEnabled(load.getSignature());
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        done = false;
        stage.setLoadEnabled(load.getSignature(), oldEnabled);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Redo uses the stored value instead of reading the stage again, so undo and redo cycles
        // always give the same two states.
        stage.setLoadEnabled(load.getSignature(), !oldEnabled);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return Resource.getLabel("modifier_activation_charge", new String[] {"%c", load.getName(), "%p", stage.getName()});
    }
}
