package evrilio.talren.gui.undo;

import java.util.function.Consumer;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Édition d'une valeur : elle écrit la nouvelle valeur au travers d'un modificateur et, défaite, y remet l'ancienne.
 *
 * @param <V> type de la valeur
 */
public class ValueEdit<V> extends TalrenEdit {

    private final V oldValue;
    private final V newValue;
    private final Consumer<V> setter;
    private final String presentationName;

    /**
     * Constructeur.
     *
     * @param oldValue valeur avant l'édition
     * @param newValue valeur après l'édition
     * @param setter écrit une valeur dans le modèle
     * @param presentationName nom de l'édition (menus Annuler/Refaire)
     */
    public ValueEdit(final V oldValue, final V newValue, final Consumer<V> setter, final String presentationName) {
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.setter = setter;
        this.presentationName = presentationName;
    }

    @Override
    public void undo() throws CannotUndoException {
        // An edit refused by canUndo() throws before the model is touched.
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // The flag is cleared before the setter runs, so if the setter throws, the edit already
        // counts as undone.
        done = false;
        setter.accept(oldValue);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Here the setter runs first, so a setter that throws leaves the edit undone.
        setter.accept(newValue);
        done = true;
    }

    @Override
    public String getPresentationName() {
        return presentationName;
    }
}
