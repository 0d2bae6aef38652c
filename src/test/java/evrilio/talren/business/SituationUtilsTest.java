package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import evrilio.talren.business.SituationUtils.OrientedDivision;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;

/**
 * Tests de la division des intervalles d'entrée et de sortie le long de l'enveloppe.
 */
class SituationUtilsTest {

    /** Sommet d'enveloppe produite, dont la géométrie d'origine est le double de ses coordonnées. */
    private static GenericPoint vertex(double x, double y) {
        return new GenericPoint() {
            @Override public double getX() { return x; }
            @Override public double getY() { return y; }
            @Override public Point2D getOriginal() { return new Point2D.Double(2 * x, 2 * y); }
        };
    }

    private static GenericSegment<GenericPoint> edge(GenericPoint vertex1, GenericPoint vertex2) {
        return new GenericSegment<GenericPoint>() {
            @Override public GenericPoint getVertex1() { return vertex1; }
            @Override public GenericPoint getVertex2() { return vertex2; }
        };
    }

    /** Enveloppe (0, 0) → (4, 0) → (4, 3), parcourue de gauche à droite. */
    @SuppressWarnings("unchecked")
    private static Envelope<GenericSegment<GenericPoint>, GenericPoint> envelope() {
        GenericPoint[] vertices = {vertex(0, 0), vertex(4, 0), vertex(4, 3)};
        GenericSegment<?>[] edges = {edge(vertices[0], vertices[1]), edge(vertices[1], vertices[2])};
        return (Envelope<GenericSegment<GenericPoint>, GenericPoint>) Proxy.newProxyInstance(Envelope.class.getClassLoader(), new Class<?>[] {Envelope.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getEnvelopeEdges": return edges;
                case "getInputtingVertexForEdgeAt": return vertices[(Integer) args[0]];
                case "getOutputtingVertexForEdgeAt": return vertices[(Integer) args[0] + 1];
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    @Test
    void divisionsAreEvenlySpacedAlongTheEnvelopeAndMarkedAcrossTheirSegment() {
        OrientedDivision[] divisions = SituationUtils.computeIntervalDivisions(envelope(), 0, 1, new Point2D.Double(1, 0), new Point2D.Double(4, 2), 5);
        double[][] expected = {{1, 0}, {2, 0}, {3, 0}, {4, 0}, {4, 1}, {4, 2}};
        assertEquals(expected.length, divisions.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(new Point2D.Double(expected[i][0], expected[i][1]), divisions[i].getPoint());
            assertEquals(new Point2D.Double(2 * expected[i][0], 2 * expected[i][1]), divisions[i].getRealPoint());
            assertEquals(i <= 3 ? Math.PI / 2 : Math.PI, divisions[i].getOrientation(), 1e-12);
        }
        // no division: the left point alone
        OrientedDivision[] single = SituationUtils.computeIntervalDivisions(envelope(), 1, 1, new Point2D.Double(4, 1.5), new Point2D.Double(4, 1.5), 0);
        assertEquals(1, single.length);
        assertEquals(new Point2D.Double(8, 3), single[0].getRealPoint());
        // segments out of order
        assertThrows(IllegalArgumentException.class, () -> SituationUtils.computeIntervalDivisions(envelope(), 1, 0, new Point2D.Double(4, 1), new Point2D.Double(1, 0), 2));
    }
}
