package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.result.FailureSpiral;

/**
 * Diagramme de poussée ou de butée sur un mur, en lecture seule : une suite de tronçons, chacun allant
 * d'un point haut à un point bas avec une pression à chaque bout et une inclinaison (degrés). Les valeurs
 * lues sont celles du mode de définition de la situation.
 */
public interface ReadOnlyWallEarthPressureDiagram {

    /** @return le nombre de tronçons */
    int getLegCount();

    /**
     * @param index le rang du tronçon
     * @return le point haut du tronçon
     */
    Vertex getTopPoint(int index);

    /**
     * @param index le rang du tronçon
     * @return la pression au point haut
     */
    double getTopQ(int index);

    /**
     * @param index le rang du tronçon
     * @return le point bas du tronçon
     */
    Vertex getBottomPoint(int index);

    /**
     * @param index le rang du tronçon
     * @return la pression au point bas
     */
    double getBottomQ(int index);

    /**
     * @param index le rang du tronçon
     * @return l'inclinaison de la pression (degrés)
     */
    double getInclination(int index);

    /**
     * @param index le rang du tronçon
     * @return les spirales de rupture calculées au point haut du tronçon (null hors calcul direct)
     */
    Sequence<FailureSpiral> getFailureSpirals(int index);

    /**
     * @param index le rang du tronçon
     * @return le rang de la spirale critique au point haut du tronçon (-1 hors calcul direct)
     */
    int getCriticalFailureSpiralIndex(int index);
}
