package evrilio.talren.gui.undo.component;

import java.util.Objects;

import javax.swing.JComboBox;

import evrilio.common.Sequence;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Liste déroulante d'une valeur du modèle : choisir un élément écrit le modèle par une édition annulable, avant de
 * prévenir les écouteurs d'action de la liste.
 *
 * @param <T> type des éléments
 */
public class UndoableComboBox<T> extends JComboBox<T> {

    private static final long serialVersionUID = 1L;

    /**
     * Source d'une valeur du modèle.
     *
     * @param <T> type de la valeur
     */
    public interface ObjectSource<T> {

        /** @return la valeur du modèle */
        T getValue();

        /** @param value la nouvelle valeur du modèle */
        void setValue(T value);
    }

    private final ObjectSource<T> source;
    private final String presentationName;
    private boolean updating;

    /**
     * Constructeur.
     *
     * @param source source de la valeur
     * @param items éléments proposés
     * @param presentationName nom de l'édition
     */
    public UndoableComboBox(final ObjectSource<T> source, final T[] items, final String presentationName) {
        super(items);
        this.source = source;
        this.presentationName = presentationName;
        updateValueFromSource();
    }

    /**
     * Constructeur.
     *
     * @param source source de la valeur
     * @param items éléments proposés
     * @param type type des éléments
     * @param presentationName nom de l'édition
     */
    @SuppressWarnings("unchecked")
    public UndoableComboBox(final ObjectSource<T> source, final Sequence<? extends T> items, final Class<T> type,
            final String presentationName) {
        // The array is created with the element class so that it really is a T[] for the JComboBox
        // constructor.
        this(source, items.toArray((T[]) java.lang.reflect.Array.newInstance(type, items.size())), presentationName);
    }

    /** Choisit l'élément de la valeur du modèle. */
    public void updateValueFromSource() {
        // setSelectedItem fires an action event. The flag keeps a refresh from recording an edit
        // and from notifying this box's action listeners.
        updating = true;
        try {
            setSelectedItem(source.getValue());
        } finally {
            updating = false;
        }
    }

    @Override
    protected void fireActionEvent() {
        // source is still null while the JComboBox constructor runs, so any event fired then is
        // dropped.
        if (updating || source == null) {
            return;
        }
        @SuppressWarnings("unchecked")
        final T value = (T) getSelectedItem();
        final T oldValue = source.getValue();
        // Objects.equals also handles a null selection or model value. Picking the current item
        // again records nothing but still notifies listeners.
        if (!Objects.equals(value, oldValue)) {
            MainFrame.getMainFrame().getUndoManager().addEdit(
                    new ValueEdit<>(oldValue, value, source::setValue, presentationName).doo());
            MainFrame.getMainFrame().updateAll();
        }
        super.fireActionEvent();
    }
}
