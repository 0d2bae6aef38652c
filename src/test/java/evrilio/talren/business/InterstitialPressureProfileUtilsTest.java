/*
 * Checks two interpolation helpers on hand-computed values. The first reads a groundwater line
 * given as parallel abscissa and ordinate arrays by linear interpolation, holds it flat beyond
 * both ends, and returns NaN for empty arrays. The second gives the barycentric weights of a point
 * against a triangle's corners, and null when the point lies outside.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evrilio.common.ImmutablePoint;

/**
 * Tests de l'interpolation des pressions interstitielles : ligne de nappe et maillage.
 */
class InterstitialPressureProfileUtilsTest {

    @Test
    void groundwaterLevelIsInterpolatedAndExtendedHorizontally() {
        double[] xs = { 0, 10, 20 }, ys = { 5, 7, 3 };
        // x = 5 is halfway from 0 to 10, so 5 + 0.5·(7 − 5) = 6; x = 15 is halfway from 10 to 20,
        // so 7 + 0.5·(3 − 7) = 5.
        assertEquals(6, InterstitialPressureProfileUtils.interpolate(xs, ys, 5), 1e-9);
        assertEquals(5, InterstitialPressureProfileUtils.interpolate(xs, ys, 15), 1e-9);
        // Outside [0, 20] the nearest end ordinate is kept: −3 takes 5 from x = 0 and 25 takes 3
        // from x = 20.
        assertEquals(5, InterstitialPressureProfileUtils.interpolate(xs, ys, -3), 1e-9);
        assertEquals(3, InterstitialPressureProfileUtils.interpolate(xs, ys, 25), 1e-9);
        assertTrue(Double.isNaN(InterstitialPressureProfileUtils.interpolate(new double[0], new double[0], 1)));
    }

    @Test
    void meshValuesAreWeightedByBarycentricCoordinates() {
        ImmutablePoint a = new ImmutablePoint(0, 0), b = new ImmutablePoint(2, 0), c = new ImmutablePoint(0, 2);
        // In the right triangle (0,0), (2,0), (0,2), point (0.5, 0.5) weighs x/2 = 0.25 on b and
        // y/2 = 0.25 on c, which leaves 1 − 0.5 = 0.5 for a.
        assertArrayEquals(new double[] { 0.5, 0.25, 0.25 }, InterstitialPressureProfileUtils.getBarycentricWeights(a, b, c, new ImmutablePoint(0.5, 0.5)), 1e-9);
        assertArrayEquals(new double[] { 0, 1, 0 }, InterstitialPressureProfileUtils.getBarycentricWeights(a, b, c, b), 1e-9);
        // (2, 2) has x + y = 4 > 2, beyond the hypotenuse, so a's weight would be 1 − 1 − 1 = −1,
        // and null comes back instead.
        assertNull(InterstitialPressureProfileUtils.getBarycentricWeights(a, b, c, new ImmutablePoint(2, 2)));
    }
}
