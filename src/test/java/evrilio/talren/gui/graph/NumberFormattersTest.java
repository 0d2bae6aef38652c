package evrilio.talren.gui.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Règles des formateurs des graphiques : virgule décimale, arrondi de la moitié vers le haut, relecture du point
 * comme de la virgule, notation scientifique qui efface le bruit des calculs.
 */
class NumberFormattersTest {

    @Test
    void valuesAreWrittenWithACommaAndHalvesRoundedUp() {
        // 0.125 is exact in binary, so "0,13" shows halves rounded up; half-to-even rounding would
        // give "0,12".
        assertEquals("0,13", NumberFormatters.DECIMAL_FORMATTER_00.format(0.125));
        assertEquals("1,235E04", NumberFormatters.SCIENTIFIC_FORMATTER_0000E00.format(12345));
        assertEquals("1,000E-03", NumberFormatters.SCIENTIFIC_FORMATTER_0000E00.format(0.001));
    }

    @Test
    void commaAndPointAreReadAsTheDecimalSeparatorAndNoiseIsRemoved() throws Exception {
        assertEquals(2.5, NumberFormatters.DECIMAL_FORMATTER_000.stringToValue("2,5"));
        assertEquals(2.5, NumberFormatters.DECIMAL_FORMATTER_000.stringToValue("2.5"));
        assertEquals(3.0, NumberFormatters.DECIMAL_FORMATTER_000.stringToValue("3"));
        SmartNumberFormatter variable = NumberFormatters.VARIABLE_SCIENTIFIC_FORMATTER;
        // 0.1 + 0.2 is not exactly 0.3 as a double; the variable formatter drops that trailing
        // noise and reads its own text back as exactly 0.3.
        assertEquals("3E-1", variable.valueToString(0.1 + 0.2));
        assertEquals(0.3, variable.stringToValue(variable.valueToString(0.1 + 0.2)));
        assertEquals(-1.25E-5, variable.stringToValue(variable.valueToString(-1.25E-5)));
    }
}
