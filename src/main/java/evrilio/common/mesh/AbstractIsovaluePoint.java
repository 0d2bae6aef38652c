package evrilio.common.mesh;

import java.awt.geom.Point2D;

import evrilio.common.ColorManager;
import evrilio.common.ValuedColor;

/**
 * Point du contour d'un triangle d'isovaleurs, portant la ou les couleurs (bandes de valeurs) qu'il borde.
 * Le découpage d'un triangle lit ses points dans l'ordre du contour : chaque bande non encore lue commence
 * au premier point non lu ({@link #getNextColor()}) et réunit les points non lus de sa couleur ; un point est
 * « lu » quand toutes ses bandes l'ont été.
 */
public abstract class AbstractIsovaluePoint extends Point2D.Double {

    private final ValuedColor[] colors;
    private int readCount;

    /**
     * @param location la position du point
     * @param colors les couleurs bordées, dans l'ordre de parcours du contour ({@link ValuedColor} étant la seule
     *        réalisation de {@link ColorManager.ValuedColor})
     */
    protected AbstractIsovaluePoint(Point2D location, ColorManager.ValuedColor... colors) {
        super(location.getX(), location.getY());
        this.colors = new ValuedColor[colors.length];
        // Each color is cast to ValuedColor. Any other implementation fails here with
        // ClassCastException.
        for (int i = 0; i < colors.length; i++) this.colors[i] = (ValuedColor) colors[i];
    }

    /** Indique si toutes les bandes du point ont été lues. */
    public boolean isReaden() {
        // With no colors, the point counts as read from the start.
        return readCount >= colors.length;
    }

    /** Marque comme lue la bande en cours du point. */
    public void setReaden() {
        // Capped, so further calls leave the point read and readCount never exceeds the number of
        // colors.
        if (readCount < colors.length) readCount++;
    }

    /** Renvoie la couleur de la prochaine bande à lire (la dernière si toutes le sont). */
    public ValuedColor getNextColor() {
        // The index is clamped so a fully read point still returns its last color. This needs at
        // least one color.
        return colors[Math.min(readCount, colors.length - 1)];
    }

    /** Renvoie la couleur d'indice donné. */
    protected ValuedColor getColor(int index) {
        return colors[index];
    }

    /** Renvoie la valeur du champ en ce point. */
    abstract double getValue();
}
