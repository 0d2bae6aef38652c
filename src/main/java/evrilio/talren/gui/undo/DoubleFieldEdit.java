package evrilio.talren.gui.undo;

import evrilio.common.Formatter;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Édition d'une valeur réelle saisie, écrite au travers de la source d'un champ réel.
 */
public class DoubleFieldEdit extends ValueEdit<Double> {

    private final String valueText;

    /**
     * Constructeur.
     *
     * @param oldValue valeur avant l'édition
     * @param newValue valeur après l'édition
     * @param source source qui écrit la valeur dans le modèle
     * @param presentationName nom de l'édition
     * @param formatter format d'affichage de la valeur
     */
    public DoubleFieldEdit(final double oldValue, final double newValue, final DoubleField.DoubleSource source,
            final String presentationName, final Formatter formatter) {
        // Undo and redo write through the field's source, not the field itself.
        super(oldValue, newValue, source::setValue, presentationName);
        // Formatted once with the new value. For example, a name "X" and a formatted value "2.50"
        // show as "X (2.50)".
        valueText = formatter.format(newValue);
    }

    @Override
    public String getPresentationName() {
        return super.getPresentationName() + " (" + valueText + ")";
    }
}
