/*
 * Checks a three-decimal Formatter both ways: writing values with rounding, and reading text with
 * either decimal separator while refusing anything else.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class FormatterTest {

    private final Formatter formatter = new Formatter("0.000");

    @Test
    void formatsWithPatternPrecisionRoundingHalfUp() {
        // 1.0625 rounds half up to 1.063 rather than half-even 1.062; truncate gives 1.235 for
        // 1.23456, so it rounds to three places.
        assertEquals("1.063", formatter.format(1.0625));
        assertEquals("-12.500", formatter.format(-12.5));
        assertEquals(1.235, formatter.truncate(1.23456));
    }

    @Test
    void readsPointCommaAndExponentAndRejectsGarbage() throws ParseException {
        // A comma works as the decimal point, exponents are accepted and surrounding spaces are
        // ignored. Trailing characters such as "x" make the whole text invalid.
        assertEquals(3.5, formatter.stringToValue("3,5"));
        assertEquals(1.0E-5, formatter.stringToValue("1.0E-5"));
        assertEquals(-2.0, formatter.stringToValue(" -2 "));
        assertThrows(ParseException.class, () -> formatter.stringToValue("1.5x"));
        assertThrows(ParseException.class, () -> formatter.stringToValue("abc"));
    }
}
