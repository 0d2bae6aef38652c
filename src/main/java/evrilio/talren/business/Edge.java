package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * Arête d'une ligne brisée, entre deux sommets.
 * @param <V> type des sommets
 */
public interface Edge<V extends Vertex> {

    /** Distance en deçà de laquelle un point est considéré sur une arête. */
    double ON_EDGE_TOLERANCE = 0.001;

    /**
     * Donne le premier sommet de l'arête.
     * @return premier sommet
     */
    V getVertex1();

    /**
     * Donne le second sommet de l'arête.
     * @return second sommet
     */
    V getVertex2();

    /**
     * Indique si un point est sur l'arête, à {@link #ON_EDGE_TOLERANCE} près.
     * @param point point à tester
     * @return vrai si le point est sur l'arête
     */
    default boolean isPointOnEdge(Point2D point) {
        // The tolerance is inclusive: a point exactly 0.001 away counts as on the edge.
        return getDistance(point) <= ON_EDGE_TOLERANCE;
    }

    /**
     * Donne la distance d'un point à l'arête.
     * @param point point
     * @return distance du point au point le plus proche de l'arête
     */
    default double getDistance(Point2D point) {
        // This is the distance to the segment, not to its line. For the edge (0,0)-(1,0), the
        // point (2,0) is at distance 1.
        return Line2D.ptSegDist(getVertex1().getX(), getVertex1().getY(), getVertex2().getX(), getVertex2().getY(),
                point.getX(), point.getY());
    }
}
