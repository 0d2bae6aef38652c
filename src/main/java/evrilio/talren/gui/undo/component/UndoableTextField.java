package evrilio.talren.gui.undo.component;

import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Champ de saisie d'un texte du modèle (un nom par exemple).
 */
public class UndoableTextField extends Field implements UndoableTextComponent {

    private static final long serialVersionUID = 1L;

    private final TextSource source;
    private final String presentationName;

    /**
     * Constructeur.
     *
     * @param source source du texte
     * @param presentationName nom de l'édition
     */
    public UndoableTextField(final TextSource source, final String presentationName) {
        this.source = source;
        this.presentationName = presentationName;
        showSourceText();
    }

    @Override
    public void updateTextFromSource() {
        showSourceText();
    }

    @Override
    protected String getSourceText() {
        return source.getText();
    }

    @Override
    protected TalrenEdit createEdit(final String text) {
        final String oldText = source.getText();
        // Field trims the entry first, so leading and trailing blanks are never written. Exact
        // equality with the model text gives no edit.
        return text.equals(oldText) ? null : new ValueEdit<>(oldText, text, source::setText, presentationName);
    }
}
