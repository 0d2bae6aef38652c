package evrilio.talren.business;

import java.util.Comparator;

/**
 * Ordonne des sommets du plus proche au plus éloigné d'un sommet de référence.
 */
public class VertexDistanceComparator implements Comparator<Vertex> {

    private final Vertex reference;

    /**
     * Crée le comparateur.
     * @param reference sommet dont on mesure l'éloignement
     */
    public VertexDistanceComparator(Vertex reference) {
        this.reference = reference;
    }

    @Override
    public int compare(Vertex vertex1, Vertex vertex2) {
        // Two vertices at equal distance compare as 0, so a sorted set would keep only one of
        // them.
        return Double.compare(distance(vertex1), distance(vertex2));
    }

    private double distance(Vertex vertex) {
        // Euclidean distance. hypot avoids overflow in the intermediate squares.
        return Math.hypot(vertex.getX() - reference.getX(), vertex.getY() - reference.getY());
    }
}
