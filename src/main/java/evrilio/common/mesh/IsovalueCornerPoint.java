package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager;
import evrilio.common.ValuedColor;

/**
 * Sommet d'un triangle d'isovaleurs : il appartient à une seule bande, celle de sa valeur.
 */
public class IsovalueCornerPoint extends AbstractIsovaluePoint {

    /**
     * @param location la position du sommet
     * @param color la couleur de sa bande, avec la valeur du sommet
     */
    public IsovalueCornerPoint(Point2D location, ColorManager.ValuedColor color) {
        // Exactly one color, so a single setReaden marks the corner read.
        super(location, color);
    }

    /** Renvoie la couleur de la bande du sommet. */
    public ValuedColor getColor() {
        return getColor(0);
    }

    @Override
    double getValue() {
        // A corner's value is the value carried by its band color.
        return getColor().getValue();
    }
}
