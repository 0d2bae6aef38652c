package evrilio.talren.business;

import java.awt.Color;

/**
 * Objets qui peuvent être désactivés dans une phase ; ils sont alors dessinés en gris.
 */
public interface Activable {

    /** Couleur des objets désactivés. */
    Color DISABLED_COLOR = new Color(160, 160, 160);
}
