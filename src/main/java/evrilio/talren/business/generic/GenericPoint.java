package evrilio.talren.business.generic;

import java.awt.geom.Point2D;

import evrilio.talren.business.Vertex;

/**
 * Point de la géométrie vu indépendamment de son origine : point du projet ou point produit pour le noyau de calcul.
 */
public interface GenericPoint extends Vertex {

    /**
     * Retourne le point du plan équivalent.
     * @return le point
     */
    default Point2D getPoint2D() {
        // A new object is made on each call, so changing it leaves this point untouched.
        return new Point2D.Double(getX(), getY());
    }

    /**
     * Retourne la distance à un point du plan.
     * @param point le point
     * @return la distance
     */
    default double distance(Point2D point) {
        // Euclidean distance: for example, (0,0) to (3,4) gives 5.
        return point.distance(getX(), getY());
    }

    /**
     * Retourne le point d'origine de ce point, avant les corrections faites pour le calcul : par défaut le point
     * lui-même.
     * @return le point d'origine
     */
    default Point2D getOriginal() {
        return getPoint2D();
    }
}
