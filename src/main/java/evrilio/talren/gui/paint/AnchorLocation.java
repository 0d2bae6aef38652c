package evrilio.talren.gui.paint;

/**
 * Point d'un texte placé sur son point d'ancrage (jeu de places des premiers peintres) : fractions de la largeur et
 * de la hauteur de l'emprise dessinée du texte, comptées depuis son coin haut gauche.
 */
public enum AnchorLocation {

    /** Coin bas gauche. */
    BOTTOM_LEFT_CENTERED(0, 1),

    /** Milieu du bas. */
    BOTTOM_AND_HORIZONTALLY_CENTERED(.5, 1),

    /** Centre. */
    BOTH_AXES_CENTERED(.5, .5);

    /**
     * 0 means the left or top edge and 1 the right or bottom edge; (.5, 1) puts the bottom middle
     * on the anchor.
     */
    final double xFraction;
    final double yFraction;

    AnchorLocation(double xFraction, double yFraction) {
        this.xFraction = xFraction;
        this.yFraction = yFraction;
    }
}
