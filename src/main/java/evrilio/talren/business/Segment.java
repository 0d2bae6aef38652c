package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Nameable;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Segment de la géométrie du projet, entre deux points ; les polygones (zones de sol) sont bordés de segments.
 */
public interface Segment extends Edge<Point>, Nameable, Paintable, XMLExportablePrototype {

    /**
     * Donne la première extrémité.
     * @return premier point
     */
    Point getPoint1();

    /**
     * Donne la seconde extrémité.
     * @return second point
     */
    Point getPoint2();

    /**
     * Maps the Edge vertices onto the segment ends, so Edge code sees point 1 and point 2.
     */
    @Override
    default Point getVertex1() {
        return getPoint1();
    }

    @Override
    default Point getVertex2() {
        return getPoint2();
    }

    /**
     * Donne l'autre extrémité du segment.
     * @param point une extrémité
     * @return l'autre extrémité, ou null si le point n'est pas une extrémité
     */
    default Point getOtherPoint(Point point) {
        // A null point throws NullPointerException, because equals is called on it. If both ends
        // equal the point, point 2 is returned.
        if (point.equals(getPoint1())) {
            return getPoint2();
        }
        return point.equals(getPoint2()) ? getPoint1() : null;
    }

    /**
     * Donne la longueur du segment.
     * @return longueur
     */
    default double getLength() {
        // Euclidean length: from (0,0) to (3,4) gives 5.
        return Math.hypot(getPoint2().getX() - getPoint1().getX(), getPoint2().getY() - getPoint1().getY());
    }

    /**
     * Donne la droite support bornée par les extrémités.
     * @return nouveau segment géométrique
     */
    default Line2D getEquivalentLine() {
        return new Line2D.Double(getPoint1().getX(), getPoint1().getY(), getPoint2().getX(), getPoint2().getY());
    }

    /**
     * Indique si un point est sur le segment, à {@link Edge#ON_EDGE_TOLERANCE} près.
     * @param point point à tester
     * @return vrai si le point est sur le segment
     */
    default boolean isPointOnSegment(Point2D point) {
        // The tolerance is measured to the bounded segment, not to its infinite supporting line.
        return SegmentUtils.isPointOnSegment(point, getEquivalentLine(), ON_EDGE_TOLERANCE);
    }

    /**
     * Oublie ce que le segment a calculé d'après la géométrie : un segment ne garde rien, il calcule tout à la demande.
     */
    default void refresh() {
        // rien n'est gardé en mémoire
    }

    /**
     * Donne les polygones du projet bordés par ce segment et actifs dans une phase.
     * @param stage phase
     * @param withHoles vrai pour compter aussi les polygones dont un trou est bordé par le segment
     * @return polygones
     */
    Polygon[] getLinkedEnabledPolygons(ReadOnlyStage stage, boolean withHoles);
}
