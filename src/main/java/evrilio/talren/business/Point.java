package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Nameable;
import evrilio.common.xml.XMLExportablePrototype;

/**
 * Point de la géométrie du projet : sommet nommé des segments, enregistré dans le fichier projet.
 */
public interface Point extends Vertex, Nameable, Paintable, XMLExportablePrototype {

    /**
     * Donne les coordonnées du point.
     * @return nouvelle copie des coordonnées
     */
    Point2D getPoint2D();

    /**
     * Donne les coordonnées du point (comme {@link #getPoint2D()}).
     * @return nouvelle copie des coordonnées
     */
    default Point2D getLocation() {
        // Delegates to getPoint2D, so each call also returns a new copy that the caller may
        // change.
        return getPoint2D();
    }

    /**
     * Donne la distance du point à un autre.
     * @param point autre point
     * @return distance
     */
    default double distance(Point2D point) {
        // Euclidean distance computed from getX and getY, without building a copy of this point.
        return Math.hypot(point.getX() - getX(), point.getY() - getY());
    }

    /**
     * Oublie ce que le point a calculé d'après la géométrie (segments liés, placement du nom).
     */
    void refresh();

    /**
     * Donne les segments du projet dont ce point est une extrémité.
     * @return segments liés
     */
    Segment[] getLinkedSegments();
}
