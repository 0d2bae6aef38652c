package evrilio.talren.business.selectionbounds;

import java.awt.geom.Point2D;

/**
 * Zone de sélection vide : l'objet ne peut pas être sélectionné à la souris.
 */
public class NullSelectionBounds implements SelectionBounds {

    @Override
    public boolean contains(Point2D point) {
        // Always false, whatever the point, so clicks never select.
        return false;
    }
}
