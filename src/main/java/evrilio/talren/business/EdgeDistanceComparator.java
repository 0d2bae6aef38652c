package evrilio.talren.business;

import java.awt.geom.Line2D;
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
        return Double.compare(distance(edge1), distance(edge2));
    }

    private double distance(Edge<?> edge) {
        return Line2D.ptSegDist(edge.getVertex1().getX(), edge.getVertex1().getY(), edge.getVertex2().getX(),
                edge.getVertex2().getY(), reference.getX(), reference.getY());
    }
}
