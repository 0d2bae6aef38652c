package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone de sélection circulaire, autour d'un point (tête ou queue d'un renforcement, d'une surcharge...).
 */
public class RoundSelectionBounds implements SelectionBounds {

    private final Point2D center;
    private final double radius;

    /**
     * Crée le disque de centre et de rayon donnés.
     * @param center le centre
     * @param radius le rayon, en mètres
     */
    public RoundSelectionBounds(Point2D center, double radius) {
        // The center is copied, so later moves of the caller's point leave the disc in place.
        this.center = new Point2D.Double(center.getX(), center.getY());
        this.radius = radius;
    }

    @Override
    public boolean contains(Point2D point) {
        // Inclusive: a point exactly at the radius still selects.
        return center.distance(point) <= radius;
    }
}
