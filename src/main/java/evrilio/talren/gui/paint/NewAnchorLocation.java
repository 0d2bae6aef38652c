package evrilio.talren.gui.paint;

/**
 * Point d'un texte placé sur son point d'ancrage : fractions de la largeur et de la hauteur de l'emprise dessinée du
 * texte, comptées depuis son coin haut gauche.
 */
public enum NewAnchorLocation {

    /** Coin haut gauche. */
    TOP_LEFT_CENTERED(0, 0),

    /** Coin haut droit. */
    TOP_RIGHT_CENTERED(1, 0),

    /** Coin bas gauche. */
    BOTTOM_LEFT_CENTERED(0, 1),

    /** Centre. */
    BOTH_AXES_CENTERED(.5, .5);

    /**
     * 0 means the left or top edge and 1 the right or bottom edge; (1, 0) puts the top right
     * corner on the anchor.
     */
    final double xFraction;
    final double yFraction;

    NewAnchorLocation(double xFraction, double yFraction) {
        this.xFraction = xFraction;
        this.yFraction = yFraction;
    }
}
