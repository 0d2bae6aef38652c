package evrilio.common.mesh;

import java.awt.Color;

import evrilio.common.GradientManager;

/**
 * Objet qui calcule et garde une carte d'isovaleurs (une phase sur un maillage de pressions, les résultats
 * d'une situation) : il est le conteneur de ses {@link IsovalueTriangle} et la source d'un
 * {@link IsovaluePaint}.
 */
public interface IsovalueContainer {

    /** Couleurs du dégradé des coefficients de sécurité, du plus faible au plus fort. */
    Color[] GRADIENT_COLORS = { Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE };

    /** Couleurs des bandes des coefficients de sécurité, du plus faible au plus fort. */
    Color[] RAINBOW_COLORS = { Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE };

    /** Couleurs du dégradé des pressions interstitielles, de la plus forte à la plus faible. */
    Color[] GRADIENT_COLORS2 = { new Color(0, 0, 139), Color.BLUE, new Color(0, 191, 255), new Color(224, 255, 255) };

    /** Couleurs des bandes des pressions interstitielles, de la plus forte à la plus faible. */
    Color[] RAINBOW_COLORS2 = { new Color(0, 0, 139), Color.BLUE, new Color(30, 144, 255), new Color(0, 191, 255), new Color(135, 206, 250), new Color(224, 255, 255) };

    /** Renvoie la carte des zones d'isovaleurs calculée (vide avant le calcul). */
    IsovalueZoneMap getIsovalueZoneMap();

    /** Renvoie le dégradé de couleurs du mode dégradé, ou null avant le calcul. */
    GradientManager getGradientManager();
}
