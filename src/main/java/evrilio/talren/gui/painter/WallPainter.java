package evrilio.talren.gui.painter;

import java.awt.Color;

/**
 * Couleurs des actions des terres sur un mur.
 */
public final class WallPainter {

    /** Couleur de la poussée des terres. */
    public static final Color ACTIVE_EARTH_PRESSURE_COLOR = new Color(200, 90, 0);

    /** Couleur de la butée des terres. */
    public static final Color PASSIVE_EARTH_PRESSURE_COLOR = new Color(0, 140, 70);

    private WallPainter() {
    }
}
