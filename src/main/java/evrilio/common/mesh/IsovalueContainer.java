package evrilio.common.mesh;

import evrilio.common.GradientManager;

/**
 * Objet qui calcule et garde une carte d'isovaleurs (une phase sur un maillage de pressions, les résultats
 * d'une situation) : il est le conteneur de ses {@link IsovalueTriangle} et la source d'un
 * {@link IsovaluePaint}.
 */
public interface IsovalueContainer {

    /** Renvoie la carte des zones d'isovaleurs calculée (vide avant le calcul). */
    IsovalueZoneMap getIsovalueZoneMap();

    /** Renvoie le dégradé de couleurs du mode dégradé, ou null avant le calcul. */
    GradientManager getGradientManager();
}
