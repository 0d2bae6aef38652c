package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Comparator;

/**
 * Ordonne des arêtes de la plus proche à la plus éloignée d'un point de référence.
 */
public class EdgeDistanceComparator implements Comparator<Edge<?>> {

    private final Point2D reference;

    /**
     * Crée le comparateur.
     * @param reference point dont on mesure l'éloignement
     */
    public EdgeDistanceComparator(Point2D reference) {
        this.reference = reference;
    }

    @Override
    public int compare(Edge<?> edge1, Edge<?> edge2) {
        // Edges at equal distance compare as 0, so their relative order depends on the sort's
        // stability.
        return Double.compare(edge1.getDistance(reference), edge2.getDistance(reference));
    }
}
