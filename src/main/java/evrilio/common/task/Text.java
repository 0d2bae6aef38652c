package evrilio.common.task;

import javax.swing.text.AttributeSet;

/**
 * Ligne de texte stylée affichée sur un tableau de bord.
 */
public class Text implements Content {
    private final String text;
    private final AttributeSet style;

    /**
     * Crée un texte.
     *
     * @param text texte affiché
     * @param style style d'affichage (une constante de {@link Styles})
     */
    public Text(String text, AttributeSet style) {
        this.text = text;
        this.style = style;
    }

    /** Retourne le texte tel qu'il doit être affiché. */
    public String getText() {
        return text;
    }

    /** Retourne le style d'affichage. */
    public AttributeSet getStyle() {
        return style;
    }

    /** Retourne le texte affiché. */
    @Override
    public String toString() {
        // Goes through getText(), so a subclass such as VariableText also shows its variable part
        // here.
        return getText();
    }
}
