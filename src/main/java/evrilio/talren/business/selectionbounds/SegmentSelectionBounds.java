package evrilio.talren.business.selectionbounds;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.SegmentUtils;

/**
 * Zone de sélection le long d'un segment : les points à moins d'une distance donnée du segment.
 */
public class SegmentSelectionBounds implements SelectionBounds {

    private final Line2D segment;
    private final double radius;

    /**
     * Crée la zone autour du segment donné.
     * @param point1 la première extrémité
     * @param point2 la seconde extrémité
     * @param radius la distance maximale au segment, en mètres
     */
    public SegmentSelectionBounds(Point2D point1, Point2D point2, double radius) {
        // The endpoints are copied into a new segment, so later changes to the given points do not
        // move the zone.
        this.segment = new Line2D.Double(point1.getX(), point1.getY(), point2.getX(), point2.getY());
        this.radius = radius;
    }

    @Override
    public boolean contains(Point2D point) {
        // The distance test is left to SegmentUtils with the radius given here.
        return SegmentUtils.isPointOnSegment(point, segment, radius);
    }
}
