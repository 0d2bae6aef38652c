package evrilio.talren.gui.graph;

import java.awt.geom.Rectangle2D;

/**
 * Dimensions (largeur, hauteur) d'un rectangle, par exemple des limites d'un texte.
 * <p>
 * Patron : objet valeur.
 */
public class Dimension2D {

    private final double width;
    private final double height;

    /**
     * @param bounds le rectangle dont on prend les dimensions
     */
    public Dimension2D(Rectangle2D bounds) {
        // Only the size is kept, not the position. It is read once, so later changes to bounds do
        // not show here.
        this.width = bounds.getWidth();
        this.height = bounds.getHeight();
    }

    /** @return la largeur */
    public double getWidth() { return width; }

    /** @return la hauteur */
    public double getHeight() { return height; }
}
