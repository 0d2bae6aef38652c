package evrilio.talren.business.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

import evrilio.common.ImmutablePoint;
import evrilio.common.SmartList;

/**
 * Tests de la résultante d'un diagramme de poussée et des bandes d'isovaleurs.
 */
class StabilityResultManagerTest {

    private static Leg leg(double topY, double bottomY, double topQ, double bottomQ, double inclination) {
        Leg.Values values = new Leg.Values(topQ, bottomQ, topQ, bottomQ, inclination);
        return new Leg(new ImmutablePoint(0, topY), new ImmutablePoint(0, bottomY), values, values, new SmartList<>(), -1);
    }

    @Test
    void triangularDiagramResultantActsAtTwoThirdsOfTheDepth() {
        // pression nulle en tête, 30 à 6 m de profondeur, en deux tronçons, horizontale
        double[] resultant = StabilityResultManager.computeResultant(new SmartList<>(leg(6, 3, 0, 15, 0), leg(3, 0, 15, 30, 0)), false);
        assertEquals(30 * 6 / 2d, resultant[0], 1e-9);
        assertEquals(0, resultant[1], 1e-9);
        assertEquals(2, resultant[3], 1e-9);
    }

    @Test
    void inclinedUniformDiagramKeepsItsInclination() {
        double[] resultant = StabilityResultManager.computeResultant(new SmartList<>(leg(4, 0, 10, 10, 30)), true);
        assertEquals(40, resultant[0], 1e-9);
        assertEquals(30, resultant[1], 1e-9);
        assertEquals(2, resultant[3], 1e-9);
    }

    @Test
    void bandsOfATriangleCoverItWithoutOverlap() {
        Point2D[] triangle = { new ImmutablePoint(0, 0), new ImmutablePoint(1, 0), new ImmutablePoint(0, 1) };
        double[] values = { 1, 2, 3 };
        double area = 0;
        for (double[] band : new double[][] { { Double.NEGATIVE_INFINITY, 1.5 }, { 1.5, 2.5 }, { 2.5, Double.POSITIVE_INFINITY } }) {
            area += area(StabilityResultManager.clipBand(triangle, values, band[0], band[1]));
        }
        assertEquals(0.5, area, 1e-9);
        assertTrue(StabilityResultManager.clipBand(triangle, values, 4, 5).length < 3);
    }

    private static double area(Point2D[] polygon) {
        double area = 0;
        for (int i = 0; i < polygon.length; i++) {
            Point2D a = polygon[i], b = polygon[(i + 1) % polygon.length];
            area += a.getX() * b.getY() - b.getX() * a.getY();
        }
        return Math.abs(area) / 2;
    }
}
