package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Commentaire vu en lecture : texte placé dans le dessin, rattaché à un objet.
 */
public interface ReadOnlyComment {

    /**
     * Donne la position du texte, en coordonnées réelles : le point d'ancrage de l'objet commenté
     * décalé de l'écart saisi.
     * @return position
     */
    Point2D getLocation();
}
