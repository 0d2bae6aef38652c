package evrilio.talren.business;

import java.util.Comparator;

/**
 * Sommet d'une ligne brisée : un point du plan repéré par son abscisse et son ordonnée.
 */
public interface Vertex {

    /** Ordre des sommets par abscisse croissante, puis par ordonnée croissante. */
    Comparator<Vertex> VERTEX_ABSCISSA_COMPARATOR = Comparator.comparingDouble(Vertex::getX).thenComparingDouble(Vertex::getY);

    /** Ordre des sommets par ordonnée croissante, puis par abscisse croissante. */
    Comparator<Vertex> VERTEX_ORDINATE_COMPARATOR = Comparator.comparingDouble(Vertex::getY).thenComparingDouble(Vertex::getX);

    /**
     * Donne l'abscisse du sommet.
     * @return abscisse
     */
    double getX();

    /**
     * Donne l'ordonnée du sommet.
     * @return ordonnée
     */
    double getY();
}
