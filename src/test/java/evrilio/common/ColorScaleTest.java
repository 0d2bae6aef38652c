/*
 * Checks the two color scales. The gradient blends neighbouring colors in proportion to the value,
 * and the rainbow returns the shared color object of the band whose level is at or below the
 * value.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

import org.junit.jupiter.api.Test;

class ColorScaleTest {

    private static final Color[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Test
    void gradientInterpolatesBetweenNeighbourColors() {
        GradientManager gradient = new GradientManager(new Color[] {Color.BLACK, new Color(200, 100, 0)}, 0, 10);
        // 2.5 on the range 0 to 10 is a quarter of the way, so each channel is a quarter of (200,
        // 100, 0), giving (50, 25, 0); the value is kept on the result.
        ValuedColor quarter = gradient.getColorForValue(2.5, true);
        assertEquals(new Color(50, 25, 0), quarter);
        assertEquals(2.5, quarter.getValue());
        // Out of range, true clamps to the end color while false gives null.
        assertEquals(new Color(200, 100, 0), gradient.getColorForValue(99, true));
        assertNull(gradient.getColorForValue(99, false));
        // With three colors over 1 to 2, the value 1.5 falls exactly on the middle stop.
        assertEquals(Color.GREEN, new GradientManager(COLORS, 1, 2).getColorForValue(1.5, true));
    }

    @Test
    void rainbowUsesSharedColorOfLevelBand() {
        RainbowManager rainbow = new RainbowManager(COLORS, 1, 2);
        // Three colors over 1 to 2 give three evenly spaced levels.
        assertArrayEquals(new double[] {1, 1.5, 2}, rainbow.getLevels());
        ColorManager.ValuedColor[] bands = rainbow.getValuedColors();
        // Values below the first level, such as 0.2, and up to just under 1.5 share band 0; 1.5
        // starts band 1. assertSame requires the band's own instance, not an equal copy.
        assertSame(bands[0], rainbow.getColorForValue(0.2, true));
        assertSame(bands[0], rainbow.getColorForValue(1.49, true));
        assertSame(bands[1], rainbow.getColorForValue(1.5, true));
        assertSame(bands[2], rainbow.getColorForValue(2.0, true));
        assertEquals(1.5, bands[1].getValue());
        // Above the top level, the one-argument form gives the last color.
        assertEquals(Color.BLUE, rainbow.getColorForValue(7));
    }

}
