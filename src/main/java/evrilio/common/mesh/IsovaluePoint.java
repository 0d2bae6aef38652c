package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager;
import evrilio.common.ValuedColor;

/**
 * Point où un côté de triangle franchit un niveau : il borde deux bandes, celle d'avant et celle d'après
 * dans l'ordre de parcours du contour. Sa valeur est le niveau franchi, la plus grande des deux valeurs.
 */
public class IsovaluePoint extends AbstractIsovaluePoint {

    /**
     * @param location la position du point sur le côté
     * @param color1 la couleur de la bande avant le point
     * @param color2 la couleur de la bande après le point
     */
    public IsovaluePoint(Point2D location, ColorManager.ValuedColor color1, ColorManager.ValuedColor color2) {
        super(location, color1, color2);
    }

    /** Renvoie la couleur de la bande avant le point. */
    public ValuedColor getColor1() {
        return getColor(0);
    }

    /** Renvoie la couleur de la bande après le point. */
    public ValuedColor getColor2() {
        return getColor(1);
    }

    @Override
    double getValue() {
        // The value is the level crossed, the larger of the two band values.
        return Math.max(getColor1().getValue(), getColor2().getValue());
    }

    /**
     * Interpole linéairement, sur un segment, le point où le champ vaut une valeur donnée.
     *
     * @param value la valeur cherchée
     * @param minPoint l'extrémité où le champ vaut {@code min}
     * @param maxPoint l'extrémité où le champ vaut {@code max}
     * @param min la plus petite valeur du segment
     * @param max la plus grande valeur du segment
     * @return le point du segment de valeur {@code value}
     * @throws IllegalArgumentException si {@code min >= max} ou si la valeur sort de [min, max]
     */
    public static Point2D getPointWithValue(double value, Point2D minPoint, Point2D maxPoint, double min, double max) {
        // The negated test also rejects equal or NaN bounds, which would make the division below
        // meaningless.
        if (!(min < max) || value < min || value > max) {
            throw new IllegalArgumentException("No point with value " + value + " between " + min + " and " + max);
        }
        // t runs from 0 to 1. With min 2, max 6 and value 3, t = 0.25, a quarter of the way from
        // minPoint.
        double t = (value - min) / (max - min);
        return new Point2D.Double(minPoint.getX() + t * (maxPoint.getX() - minPoint.getX()),
                minPoint.getY() + t * (maxPoint.getY() - minPoint.getY()));
    }
}
