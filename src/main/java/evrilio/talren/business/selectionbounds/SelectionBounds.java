package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone où un clic de la souris sélectionne un objet du modèle, en coordonnées réelles.
 */
public interface SelectionBounds {

    /**
     * Indique si le point donné tombe dans la zone de sélection.
     * @param point le point cliqué, en coordonnées réelles
     * @return vrai si le point sélectionne l'objet
     */
    boolean contains(Point2D point);
}
