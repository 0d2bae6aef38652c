package evrilio.talren.gui.graph;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formateurs des valeurs des graphiques : virgule décimale, arrondi au plus proche (moitié vers le haut) ;
 * à la lecture, le point est accepté comme la virgule (voir {@link SmartNumberFormatter}).
 */
public final class NumberFormatters {

    /** Un chiffre après la virgule. */
    public static final SmartNumberFormatter DECIMAL_FORMATTER_0 = create("0.0");

    /** Deux chiffres après la virgule. */
    public static final SmartNumberFormatter DECIMAL_FORMATTER_00 = create("0.00");

    /** Trois chiffres après la virgule. */
    public static final SmartNumberFormatter DECIMAL_FORMATTER_000 = create("0.000");

    /** Notation scientifique à quatre chiffres significatifs et exposant à deux chiffres au moins. */
    public static final SmartNumberFormatter SCIENTIFIC_FORMATTER_0000E00 = create("0.000E00");

    /**
     * Notation scientifique à nombre variable de chiffres (onze significatifs au plus) : sa relecture arrondit
     * une valeur en supprimant le bruit des calculs en virgule flottante.
     */
    public static final SmartNumberFormatter VARIABLE_SCIENTIFIC_FORMATTER = create("0.##########E0");

    private NumberFormatters() {
    }

    private static SmartNumberFormatter create(String pattern) {
        // Root symbols with explicit separators make the output independent of the default locale.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.ROOT);
        symbols.setDecimalSeparator(',');
        // The space only appears with a grouping pattern, and none of the patterns here group
        // digits.
        symbols.setGroupingSeparator(' ');
        DecimalFormat decimalFormat = new DecimalFormat(pattern, symbols);
        // HALF_UP replaces the HALF_EVEN default of DecimalFormat: 0.25 in "0.0" gives "0,3", not
        // "0,2".
        decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
        return new SmartNumberFormatter(decimalFormat);
    }
}
