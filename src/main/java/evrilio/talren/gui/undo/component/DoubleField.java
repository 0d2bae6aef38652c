package evrilio.talren.gui.undo.component;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.ParseException;

import evrilio.common.Formatter;
import evrilio.common.Tools;
import evrilio.talren.gui.undo.DoubleFieldEdit;
import evrilio.talren.gui.undo.TalrenEdit;

/**
 * Champ de saisie d'un réel. Ce qui n'est pas un nombre est refusé ; un nombre hors des bornes y est ramené ; la
 * valeur est arrondie à la précision du format. Les flèches haut et bas ajoutent et retirent le pas.
 */
public class DoubleField extends Field {

    private static final long serialVersionUID = 1L;

    /** Source d'un réel du modèle. */
    public interface DoubleSource {

        /** @return la valeur du modèle */
        double getValue();

        /** @param value la nouvelle valeur du modèle */
        void setValue(double value);
    }

    private final DoubleSource source;
    private final double min;
    private final double max;
    private final Formatter formatter;
    private final String presentationName;

    /**
     * Constructeur.
     *
     * @param source source de la valeur
     * @param min borne inférieure
     * @param max borne supérieure
     * @param step pas des flèches haut et bas
     * @param formatter format de la valeur
     * @param presentationName nom de l'édition
     */
    public DoubleField(final DoubleSource source, final double min, final double max, final double step,
            final Formatter formatter, final String presentationName) {
        this.source = source;
        this.min = min;
        this.max = max;
        this.formatter = formatter;
        this.presentationName = presentationName;
        setHorizontalAlignment(RIGHT);
        // Up and Down add or subtract step from the model value, not from the typed text, and any
        // pending input is replaced by the result. For example, with value 2.5 and step 0.5, Up
        // writes 3.0, which is then clamped and brought to the format's precision.
        addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent e) {
                if (isEditable() && (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN)) {
                    perform(createEdit(source.getValue() + (e.getKeyCode() == KeyEvent.VK_UP ? step : -step)));
                    // Consuming the key keeps the text field's own key bindings from handling the
                    // arrow.
                    e.consume();
                }
            }
        });
        showSourceText();
    }

    /** Affiche la valeur du modèle. */
    public void updateValueFromSource() {
        showSourceText();
    }

    @Override
    protected String getSourceText() {
        return formatter.format(source.getValue());
    }

    @Override
    protected TalrenEdit createEdit(final String text) {
        try {
            // A ParseException becomes an IllegalArgumentException, which Field treats as a
            // refused entry: it beeps and shows the model value again.
            return createEdit((Double) formatter.stringToValue(text));
        } catch (final ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
    }

    private TalrenEdit createEdit(final double value) {
        // Clamping comes before the precision step, so with max 10 an entry of 12.345 becomes 10
        // and then goes to the format's precision.
        final double newValue = Tools.truncateValue(Tools.restrict(value, min, max), formatter);
        final double oldValue = source.getValue();
        // No edit is made when the result equals the model value, so an unchanged entry leaves
        // nothing to undo. Double.compare also treats two NaN as equal and tells 0.0 from -0.0.
        return Double.compare(newValue, oldValue) == 0 ? null
                : new DoubleFieldEdit(oldValue, newValue, source, presentationName, formatter);
    }
}
