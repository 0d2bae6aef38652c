package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.business.result.Leg;

/**
 * Diagramme de poussée ou de butée sur le mur d'une situation, pour la pression des terres seule (action
 * null) ou pour une action extérieure : diagramme calculé et diagramme saisi.
 */
public interface WallEarthPressureDiagram extends ReadOnlyWallEarthPressureDiagram, Paintable, Designable, Controllable,
        ModificationSource, ResultConservationPolicy, XMLExportablePrototype {

    /** @return la situation du diagramme */
    Situation getSituation();

    /** @return l'action du diagramme, ou null pour la pression des terres seule */
    WallAction getAction();

    /** @return le projet du diagramme */
    ReadOnlyProject getProject();

    /**
     * Vide le diagramme calculé.
     * @return vrai s'il y avait des valeurs calculées
     */
    boolean clearCalculatedDiagram();

    /**
     * Remplace le diagramme calculé par les tronçons d'un calcul.
     * @param legs les tronçons calculés
     * @param earthPressureType le type de pression calculé
     * @param takesSmoothed vrai pour prendre les pressions lissées, faux pour les brutes
     */
    void setCalculatedDiagram(Sequence<Leg> legs, EarthPressureType earthPressureType, boolean takesSmoothed);

    /** Ajoute un tronçon saisi. */
    void addLeg();

    /** @param index le rang du tronçon saisi à supprimer */
    void deleteLeg(int index);

    /** Supprime tous les tronçons saisis. */
    void deleteLegs();

    /**
     * @param index le rang du tronçon
     * @param topX l'abscisse du point haut
     */
    void setManualTopX(int index, double topX);

    /**
     * @param index le rang du tronçon
     * @param topY l'ordonnée du point haut
     */
    void setManualTopY(int index, double topY);

    /**
     * @param index le rang du tronçon
     * @param topQ la pression au point haut
     */
    void setManualTopQ(int index, double topQ);

    /**
     * @param index le rang du tronçon
     * @param bottomX l'abscisse du point bas
     */
    void setManualBottomX(int index, double bottomX);

    /**
     * @param index le rang du tronçon
     * @param bottomY l'ordonnée du point bas
     */
    void setManualBottomY(int index, double bottomY);

    /**
     * @param index le rang du tronçon
     * @param bottomQ la pression au point bas
     */
    void setManualBottomQ(int index, double bottomQ);

    /**
     * @param index le rang du tronçon
     * @param inclination l'inclinaison (degrés)
     */
    void setManualInclination(int index, double inclination);

    /**
     * @param situation la situation de la copie
     * @param action l'action de la copie
     * @return une copie du diagramme
     */
    WallEarthPressureDiagram cloneWallEarthPressureDiagram(Situation situation, WallAction action);
}
