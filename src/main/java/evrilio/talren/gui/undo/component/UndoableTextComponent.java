package evrilio.talren.gui.undo.component;

/**
 * Composant de saisie d'un texte du modèle, écrit par une édition annulable.
 */
public interface UndoableTextComponent {

    /** Source d'un texte du modèle. */
    interface TextSource {

        /** @return le texte du modèle */
        String getText();

        /** @param text le nouveau texte du modèle */
        void setText(String text);
    }

    /** Affiche le texte du modèle. */
    void updateTextFromSource();
}
