package evrilio.talren.gui.undo.component;

/**
 * Composant de choix d'une constante énumérée du modèle, écrite par une édition annulable.
 *
 * @param <E> type énuméré
 */
public interface UndoableEnumComponent<E extends Enum<E>> {

    /**
     * Source d'une constante énumérée du modèle.
     *
     * @param <E> type énuméré
     */
    interface EnumSource<E extends Enum<E>> {

        /** @return la valeur du modèle */
        E getValue();

        /** @param value la nouvelle valeur du modèle */
        void setValue(E value);
    }

    /** Montre la valeur du modèle. */
    void updateValueFromSource();
}
