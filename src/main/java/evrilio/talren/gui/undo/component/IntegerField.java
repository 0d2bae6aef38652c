package evrilio.talren.gui.undo.component;

import evrilio.talren.gui.undo.TalrenEdit;
import evrilio.talren.gui.undo.ValueEdit;

/**
 * Champ de saisie d'un entier. Ce qui n'est pas un entier est refusé ; un entier hors des bornes y est ramené.
 */
public class IntegerField extends Field {

    private static final long serialVersionUID = 1L;

    /** Source d'un entier du modèle. */
    public interface IntegerSource {

        /** @return la valeur du modèle */
        int getValue();

        /** @param value la nouvelle valeur du modèle */
        void setValue(int value);
    }

    private final IntegerSource source;
    private final int min;
    private final int max;
    private final String presentationName;

    /**
     * Constructeur.
     *
     * @param source source de la valeur
     * @param min borne inférieure
     * @param max borne supérieure
     * @param presentationName nom de l'édition
     */
    public IntegerField(final IntegerSource source, final int min, final int max, final String presentationName) {
        this.source = source;
        this.min = min;
        this.max = max;
        this.presentationName = presentationName;
        setHorizontalAlignment(RIGHT);
        showSourceText();
    }

    /** Affiche la valeur du modèle. */
    public void updateValueFromSource() {
        showSourceText();
    }

    @Override
    protected String getSourceText() {
        return Integer.toString(source.getValue());
    }

    @Override
    protected TalrenEdit createEdit(final String text) {
        // parseInt throws NumberFormatException, an IllegalArgumentException, for non-integers and
        // for values outside the int range, so "3000000000" is refused rather than clamped. With
        // min 1 and max 99, 150 becomes 99. If min is above max, the result is always min.
        final int newValue = Math.max(min, Math.min(max, Integer.parseInt(text)));
        final int oldValue = source.getValue();
        // Null when unchanged, so no empty undo step is recorded.
        return newValue == oldValue ? null : new ValueEdit<>(oldValue, newValue, source::setValue, presentationName);
    }
}
