/*
 * These tests check that computeResultant sums a pressure diagram made of vertical legs. It
 * returns the force in slot 0, the inclination in slot 1 and the height of the point of
 * application in slot 3. They also check that shouldDrawFailureSurface draws a non-critical
 * surface only when all surfaces are shown and its factor is within the bound.
 */
package evrilio.talren.business.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import evrilio.common.ImmutablePoint;
import evrilio.common.SmartList;

/**
 * Tests de la résultante d'un diagramme de poussée et du choix des surfaces de rupture dessinées.
 */
class StabilityResultManagerTest {

    /**
     * Builds a vertical leg at x = 0 from topY down to bottomY, with the pressure going linearly
     * from topQ to bottomQ. The same Values object is passed for both value arguments.
     */
    private static Leg leg(double topY, double bottomY, double topQ, double bottomQ, double inclination) {
        Leg.Values values = new Leg.Values(topQ, bottomQ, topQ, bottomQ, inclination);
        return new Leg(new ImmutablePoint(0, topY), new ImmutablePoint(0, bottomY), values, values, new SmartList<>(), -1);
    }

    @Test
    void triangularDiagramResultantActsAtTwoThirdsOfTheDepth() {
        // pression nulle en tête, 30 à 6 m de profondeur, en deux tronçons, horizontale
        double[] resultant = StabilityResultManager.computeResultant(new SmartList<>(leg(6, 3, 0, 15, 0), leg(3, 0, 15, 30, 0)), false);
        // The legs add up to 3 × (0 + 15) / 2 + 3 × (15 + 30) / 2 = 22.5 + 67.5 = 90, which is the
        // area of the whole triangle.
        assertEquals(30 * 6 / 2d, resultant[0], 1e-9);
        assertEquals(0, resultant[1], 1e-9);
        // A triangle's centroid lies one third of its height above its wide base, so 6 / 3 = 2,
        // that is y = 2.
        assertEquals(2, resultant[3], 1e-9);
    }

    @Test
    void inclinedUniformDiagramKeepsItsInclination() {
        // A uniform pressure of 10 over 4 m gives a force of 40, and the leg's inclination of 30
        // is reported back unchanged.
        double[] resultant = StabilityResultManager.computeResultant(new SmartList<>(leg(4, 0, 10, 10, 30)), true);
        assertEquals(40, resultant[0], 1e-9);
        assertEquals(30, resultant[1], 1e-9);
        // A uniform diagram acts at mid-height, 4 / 2 = 2.
        assertEquals(2, resultant[3], 1e-9);
    }

    @Test
    void otherSurfacesAreDrawnOnlyWhenAllAreShownAndWithinTheBounds() {
        FailureSurface critical = FailureSurfaceBuilder.builder().setTotalF(1.1).buildCircle();
        FailureSurface other = FailureSurfaceBuilder.builder().setTotalF(1.8).buildCircle();
        FailureSurface beyondBound = FailureSurfaceBuilder.builder().setTotalF(3.5).buildCircle();
        for (boolean showAll : new boolean[] { true, false }) {
            // showAll is the second argument, and the 3 acts as the upper bound on F, so 1.8 is
            // inside it and 3.5 is outside.
            StabilityResultManager manager = new StabilityResultManager(null, showAll, 0, false, 3, true, false, false, false, 0, 0);
            // The critical surface must be set before the queries, so the manager can leave it out
            // of the general drawing.
            manager.setCriticalFailureSurface(critical);
            // la surface critique est dessinée à part
            assertFalse(manager.shouldDrawFailureSurface(critical));
            assertEquals(showAll, manager.shouldDrawFailureSurface(other));
            assertFalse(manager.shouldDrawFailureSurface(beyondBound));
        }
    }
}
