package evrilio.talren.business.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import evrilio.common.ImmutablePoint;
import evrilio.common.SmartList;

/**
 * Tests des points d'entrée et de sortie d'un cercle de rupture sur un profil de talus.
 */
class FailureCircleTest {

    /** Talus : plateau bas y = 0 jusqu'à x = 10, pente 1/1 jusqu'à (20, 10), plateau haut ensuite. */
    private static final SmartList<ImmutablePoint> SLOPE = new SmartList<>(new ImmutablePoint(-50, 0), new ImmutablePoint(10, 0),
            new ImmutablePoint(20, 10), new ImmutablePoint(80, 10));

    @Test
    void entryAndExitAreTheOutermostIntersectionsWithTheProfile() {
        // Centre (10, 20), radius √500 passes through (0, 0); on y = 10, (x - 10)² = 400 gives x =
        // 30, on the upper plateau. The circle never crosses the slope between x = 10 and 20.
        ImmutablePoint[] points = FailureCircle.getIntersections(new ImmutablePoint(10, 20), Math.hypot(10, 20), SLOPE);
        // le cercle passe par (0, 0) au pied et recoupe le plateau haut en y = 10
        assertEquals(0, points[0].getX(), 1e-9);
        assertEquals(0, points[0].getY(), 1e-9);
        assertEquals(10 + Math.sqrt(400), points[1].getX(), 1e-9);
        assertEquals(10, points[1].getY(), 1e-9);
    }

    @Test
    void aCircleAboveTheProfileHasNoConstructionPoint() {
        // Centre (10, 50), radius 5 stays above y = 10, so both ends are null.
        ImmutablePoint[] points = FailureCircle.getIntersections(new ImmutablePoint(10, 50), 5, SLOPE);
        assertNull(points[0]);
        assertNull(points[1]);
    }
}
