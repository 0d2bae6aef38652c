package evrilio.common;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.text.NumberFormatter;

/**
 * Formateur de nombres réels selon un motif {@link DecimalFormat} (par exemple "0.000") : point décimal, arrondi
 * au plus proche (moitié vers le haut). À la lecture, la virgule est acceptée comme séparateur décimal. Utilisable
 * aussi comme formateur de champ Swing ({@link javax.swing.JFormattedTextField}).
 */
public class Formatter extends NumberFormatter {

    private final DecimalFormat decimalFormat;

    /** Crée un formateur suivant le motif {@link DecimalFormat} donné. */
    public Formatter(String pattern) {
        // Locale.ROOT symbols: "." is the decimal point whatever the default locale.
        super(new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT)));
        decimalFormat = (DecimalFormat) getFormat();
        // Half up: "0.00" writes 0.125 as "0.13", where the default half-even mode would give
        // "0.12".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        setValueClass(Double.class);
    }

    /** Formate un réel. */
    public String valueToString(double value) throws ParseException {
        return valueToString(Double.valueOf(value));
    }

    @Override
    public String valueToString(Object value) throws ParseException {
        // DecimalFormat is not thread-safe and the static instances in GUIFactory are shared, so
        // every use locks the same format.
        synchronized (decimalFormat) {
            return super.valueToString(value);
        }
    }

    /**
     * Lit un réel écrit selon ce formateur (virgule ou point décimal, notation scientifique admise) ; renvoie un
     * {@link Double}.
     */
    @Override
    public Object stringToValue(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("null", 0);
        }
        // " 1,5e3 " becomes "1.5E3", read as 1500.0. A comma is therefore never a grouping
        // separator.
        String normalized = text.trim().replace(',', '.').replace('e', 'E');
        synchronized (decimalFormat) {
            ParsePosition position = new ParsePosition(0);
            Number number = decimalFormat.parse(normalized, position);
            // The whole text must be consumed: "1.5x" and "" are rejected.
            if (number == null || position.getIndex() != normalized.length()) {
                throw new ParseException(text, Math.max(position.getErrorIndex(), position.getIndex()));
            }
            return number.doubleValue();
        }
    }

    /** Formate un réel ; ne lève jamais d'exception. */
    public String format(double value) {
        synchronized (decimalFormat) {
            return decimalFormat.format(value);
        }
    }

    /** Arrondit un réel à la précision du motif (valeur relue depuis son texte formaté). */
    public double truncate(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        try {
            // With "0.0", 1.25 becomes "1.3" and then 1.3: this rounds half up, it does not cut
            // digits.
            return (Double) stringToValue(format(value));
        } catch (ParseException e) {
            return value;
        }
    }
}
