/*
 * Checks assorted static helpers in Tools: tolerance comparison, formatting without a negative
 * zero, counterclockwise angles, array utilities that keep types, and turning HTML messages into
 * plain text.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class ToolsTest {

    @Test
    void approximateEqualityUsesAbsoluteTolerance() {
        // The tolerance is absolute. 10.0009 is within 0.001 of 10, identical values pass even
        // with zero tolerance, and 1e-6 and 3e-6 differ by 2e-6, more than 1e-6, with no scaling
        // by magnitude.
        assertTrue(Tools.areApproximatelyEqual(10.0, 10.0009, 0.001));
        assertTrue(Tools.areApproximatelyEqual(-5.0, -5.0, 0.0));
        assertFalse(Tools.areApproximatelyEqual(10.0, 10.0011, 0.001));
        assertFalse(Tools.areApproximatelyEqual(1e-6, 3e-6, 1e-6));
    }

    @Test
    void aValueRoundedToZeroIsWrittenWithoutItsMinusSign() {
        final Formatter formatter = new Formatter("0.000");
        // -0.0001 rounds to zero at three decimals and is written "0.000", not "-0.000".
        assertEquals("0.000", Tools.formatValue(-0.0001, formatter));
        assertEquals("-1.500", Tools.formatValue(-1.5, formatter));
    }

    @Test
    void absoluteAngleIsMeasuredCounterclockwiseInZeroToTwoPi() {
        final Point2D origin = new Point2D.Double(1, 1);
        // From (1,1), a point to the right gives 0, upward with larger y gives π/2, left gives π
        // and downward gives 3π/2.
        assertEquals(0.0, Tools.getAbsoluteAngle(origin, new Point2D.Double(3, 1)), 1e-12);
        assertEquals(Math.PI / 2, Tools.getAbsoluteAngle(origin, new Point2D.Double(1, 4)), 1e-12);
        assertEquals(Math.PI, Tools.getAbsoluteAngle(origin, new Point2D.Double(0, 1)), 1e-12);
        assertEquals(3 * Math.PI / 2, Tools.getAbsoluteAngle(origin, new Point2D.Double(1, 0)), 1e-12);
    }

    @Test
    void arrayHelpersKeepTheArrayTypeAndTheOriginal() {
        final Integer[] numbers = {1, 2, 3};
        // The reversed result is a new array; the input stays in its order.
        assertArrayEquals(new Integer[] {3, 2, 1}, Tools.reverseArray(numbers));
        assertArrayEquals(new Integer[] {1, 2, 3}, numbers);
        // Only Integer elements are kept: "a" and 2.0 are dropped. The returned array's runtime
        // type is Integer[], not Object[].
        final Number[] filtered = Tools.filterSubtype(new SmartList<Object>("a", 1, 2.0, 3), Integer.class);
        assertEquals(Integer[].class, filtered.getClass());
        assertArrayEquals(new Integer[] {1, 3}, filtered);
        // Each element goes through the Linker, so 2.0 becomes a line ending at (2, 2).
        final Line2D[] lines = Tools.linkFrom(new Double[] {1.0, 2.0}, new Linker<Double, Line2D>() {
            @Override
            public Line2D link(final Double input) {
                return new Line2D.Double(0, 0, input, input);
            }
        });
        assertEquals(2.0, lines[1].getX2(), 0.0);
        // indexOf works on lists and arrays and gives -1 when the value is absent.
        assertEquals(2, Tools.indexOf(new SmartList<>("a", "b", "c"), "c"));
        assertEquals(-1, Tools.indexOf(new String[] {"a"}, "c"));
    }

    @Test
    void htmlMessagesArePrettifiedToPlainText() {
        // Entities become their characters and sub tags are dropped while their text is kept. Each
        // list item becomes a new line starting with "- ", and the html wrapper disappears.
        assertEquals("Situation \"S1\" : Γs3 = 1,1 à l'état\n- un\n- deux",
                Tools.convertToPretty("<html>Situation \"S1\" : &Gamma;<sub>s3</sub> = 1,1 &agrave; l'&eacute;tat"
                        + "<ul><li>un</li><li>deux</li></ul></html>"));
    }
}
