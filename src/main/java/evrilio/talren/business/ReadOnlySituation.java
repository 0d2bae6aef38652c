package evrilio.talren.business;

import evrilio.common.Sequence;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityResultManager;

/**
 * Situation de calcul d'une phase, vue en lecture : méthode, surfaces de rupture recherchées et leurs
 * paramètres, données sismiques, analyses paramétriques, calcul de mur et résultats.
 */
public interface ReadOnlySituation extends Designable, Paintable, Controllable {

    /** @return la phase de la situation */
    ReadOnlyStage getStage();

    /** @return le numéro de la situation, unique dans le projet, qui nomme ses fichiers de résultats */
    int getSerial();

    /** @return la méthode de calcul */
    CalculationMethod getCalculationMethod();

    /** @return le type des surfaces de rupture recherchées (méthodes des tranches) */
    FailureSurfaceType getFailureSurfaceType();

    /** @return la contrainte imposée aux cercles automatiques */
    CircularSearchType getCircularSearchType();

    /** @return l'abscisse du point de passage imposé aux cercles */
    double getImposedPassagePointX();

    /** @return l'ordonnée du point de passage imposé aux cercles */
    double getImposedPassagePointY();

    /** @return l'abscisse limite d'émergence des cercles sur l'enveloppe */
    double getLimitEmergenceAbscissa();

    /** @return le nombre d'intervalles de l'enveloppe pour les cercles automatiques */
    int getIntervalCount();

    /** @return l'incrément de rayon des cercles (0 : cercles tangents aux couches) */
    double getIncrementOnRadius();

    /** @return le nombre d'incréments de rayon examinés par centre */
    int getIncrementOnRadiusCount();

    /** @return l'abscisse du premier centre de la grille des cercles */
    double getStartPointX();

    /** @return l'ordonnée du premier centre de la grille des cercles */
    double getStartPointY();

    /** @return le nombre de centres de la grille selon son premier axe */
    int getXCenterCount();

    /** @return le nombre de centres de la grille selon son second axe */
    int getYCenterCount();

    /** @return l'écart entre deux centres selon le premier axe */
    double getXIncrement();

    /** @return l'écart entre deux centres selon le second axe */
    double getYIncrement();

    /** @return l'inclinaison du premier axe de la grille sur l'horizontale (degrés) */
    double getAngleAlongX();

    /** @return l'inclinaison du second axe de la grille sur la verticale (degrés) */
    double getAngleAlongY();

    /** @return les points de la surface polygonale */
    Sequence<PolygonalSurfacePoint> getPolygonalSurfacePoints();

    /** @return le point de rang donné de la surface polygonale */
    PolygonalSurfacePoint getPolygonalSurfacePoint(int row);

    /** @return le nombre de points de la surface polygonale */
    int getPolygonalSurfacePointCount();

    /** @return le nombre d'individus de l'optimisation des surfaces polygonales */
    int getIndividualCount();

    /** @return le balayage de l'angle au centre des spirales */
    ScanType getScanType();

    /** @return l'angle au centre imposé des spirales (degrés) */
    double getCenterAngle();

    /** @return vrai si l'angle au centre est saisi */
    boolean isCenterAngleEntered();

    /** @return l'abscisse du point gauche de l'intervalle d'entrée des spirales */
    double getLeftInputIntervalPointX();

    /** @return l'ordonnée du point gauche de l'intervalle d'entrée des spirales */
    double getLeftInputIntervalPointY();

    /** @return l'abscisse du point droit de l'intervalle d'entrée des spirales */
    double getRightInputIntervalPointX();

    /** @return l'ordonnée du point droit de l'intervalle d'entrée des spirales */
    double getRightInputIntervalPointY();

    /** @return l'abscisse du point gauche de l'intervalle de sortie des spirales */
    double getLeftOutputIntervalPointX();

    /** @return l'ordonnée du point gauche de l'intervalle de sortie des spirales */
    double getLeftOutputIntervalPointY();

    /** @return l'abscisse du point droit de l'intervalle de sortie des spirales */
    double getRightOutputIntervalPointX();

    /** @return l'ordonnée du point droit de l'intervalle de sortie des spirales */
    double getRightOutputIntervalPointY();

    /** @return vrai si l'abscisse du point gauche d'entrée est saisie (sinon elle suit l'enveloppe) */
    boolean isLeftInputIntervalPointXEntered();

    /** @return vrai si l'ordonnée du point gauche d'entrée est saisie */
    boolean isLeftInputIntervalPointYEntered();

    /** @return vrai si l'abscisse du point droit d'entrée est saisie */
    boolean isRightInputIntervalPointXEntered();

    /** @return vrai si l'ordonnée du point droit d'entrée est saisie */
    boolean isRightInputIntervalPointYEntered();

    /** @return vrai si l'abscisse du point gauche de sortie est saisie */
    boolean isLeftOutputIntervalPointXEntered();

    /** @return vrai si l'ordonnée du point gauche de sortie est saisie */
    boolean isLeftOutputIntervalPointYEntered();

    /** @return vrai si l'abscisse du point droit de sortie est saisie */
    boolean isRightOutputIntervalPointXEntered();

    /** @return vrai si l'ordonnée du point droit de sortie est saisie */
    boolean isRightOutputIntervalPointYEntered();

    /** @return le nombre de divisions de l'intervalle d'entrée */
    int getInputIntervalDivisionCount();

    /** @return vrai si le nombre de divisions de l'intervalle d'entrée est saisi */
    boolean isInputIntervalDivisionCountEntered();

    /** @return le nombre de divisions de l'intervalle de sortie */
    int getOutputIntervalDivisionCount();

    /** @return vrai si le nombre de divisions de l'intervalle de sortie est saisi */
    boolean isOutputIntervalDivisionCountEntered();

    /** @return la précision sur le rayon des spirales */
    double getAccuracyOnRadius();

    /** @return la discrétisation des spirales en calcul à la rupture */
    int getDiscretization();

    /** @return la détermination du coefficient XF */
    XFSearchType getXFSearchType();

    /** @return le coefficient de sécurité XF imposé */
    double getXF();

    /** @return le jeu de coefficients de sécurité du calcul, celui choisi pour la phase (null si aucun) */
    SafetyFactorSet getSafetyFactorSet();

    /** @return vrai si des caractéristiques sismiques sont définies */
    boolean isSeismicCharacteristicsDefined();

    /** @return le coefficient sismique horizontal */
    double getAhgCoefficient();

    /** @return le coefficient sismique vertical */
    double getAvgCoefficient();

    /** @return vrai si le noyau recherche l'accélération déstabilisante */
    boolean isAutomaticSearchOfDestabilizingAcceleration();

    /** @return vrai si la surcharge limite (XQ) est calculée */
    boolean isXQCalculationEnabled();

    /**
     * @param load signature d'une surcharge
     * @return vrai si la surcharge est multipliée dans le calcul de la surcharge limite
     */
    boolean isLoadEnabledForXQ(LoadSignature load);

    /** @return vrai si l'effort en tête des clous (XT) est pris en compte */
    boolean isNailHeadStressEnabled();

    /**
     * @param nail signature d'un clou
     * @return le traitement de l'effort en tête de ce clou
     */
    NailHeadStressProcessType getHeadStressProcessTypeForNail(ReinforcementSignature nail);

    /** @return l'analyse paramétrique menée */
    ParametricalAnalysis getParametricalAnalysis();

    /** @return le gestionnaire des paramètres variables */
    VariabilityManager getVariabilityManager();

    /** @return le nombre de paramètres variables définis */
    int getVariableParameterCount();

    /** @return vrai si le diagramme de poussée calculé est lissé */
    boolean isDiagramSmoothed();

    /** @return le nombre de points de la plage de calcul de la poussée */
    int getEarthPressureRangePointCount();

    /** @return le point de rang donné de la plage de calcul de la poussée */
    EarthPressureRangePoint getEarthPressureRangePoint(int row);

    /** @return le gestionnaire des résultats du calcul */
    StabilityResultManager getStabilityResultManager();

    /** @return le gestionnaire des résultats de l'étude de variabilité */
    VariabilityResultManager getVariabilityResultManager();

    /** @return vrai si des fichiers de résultats existent */
    boolean resultFilesExist();

    /** @return vrai si les résultats sont lus */
    boolean areResultFilesLoaded();

    /**
     * Indique si aucun contrôle du projet, de la phase ou de la situation n'est en erreur.
     * @param reportErrors vrai pour consigner les erreurs trouvées dans le journal
     * @return vrai si la situation peut être calculée
     */
    boolean isValidForCalculation(boolean reportErrors);

    /** @return vrai si les résultats se prêtent aux isovaleurs du coefficient de sécurité par centre */
    boolean isCompatibleWithIsovalue();

    /** @return le calcul de mur mené */
    WallStabilityCalculationType getWallStabilityCalculationType();

    /** @return le mur étudié, ou null */
    ReadOnlyWall getSelectedWall();

    /**
     * @param wall un mur du projet
     * @return les données du mur propres à la situation
     */
    ReadOnlyWallInfo getWallInfoForWall(ReadOnlyWall wall);

    /** @return les actions appliquées au mur */
    Sequence<? extends ReadOnlyWallAction> getWallActions();

    /** @return les combinaisons calculées du mur */
    Sequence<WallCombination> getWallCombinations();

    /**
     * @param gamma une action propre au mur
     * @param character défavorable ou favorable
     * @return le coefficient partiel de l'action dans les combinaisons issues de la norme
     */
    double getWallLocalActionCoefficient(WallCombination.Gamma gamma, ActionCharacter character);

    /**
     * @param soilLayer une couche du projet
     * @return la définition de l'eau de la couche côté poussée
     */
    WallWaterSoilLayerDefinition getWallWaterActiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    /**
     * @param soilLayer une couche du projet
     * @return la définition de l'eau de la couche côté butée
     */
    WallWaterSoilLayerDefinition getWallWaterPassiveEarthPressureSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    /** @return la détermination de la poussée */
    EarthPressureDeterminationType getWallActiveEarthPressureDeterminationType();

    /** @return le type du plan fictif de poussée */
    FictitiousPlaneType getWallActiveEarthPressureFictitiousPlaneType();

    /** @return le mécanisme du plan fictif de poussée automatique */
    AutomaticFictitiousPlaneType getWallActiveEarthPressureAutomaticFictitiousPlaneType();

    /** @return l'angle du plan fictif de poussée incliné (degrés) */
    double getWallActiveEarthPressurePlaneAngle();

    /** @return le balayage de l'angle du plan fictif de poussée */
    ScanType getWallActiveEarthPressurePlaneAngleScanType();

    /** @return le rapport δ/φ sol-sol en poussée */
    double getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor();

    /** @return le rapport δ/φ sol-mur en poussée */
    double getWallActiveEarthPressureSoilWallInterfaceInclinationFactor();

    /** @return le pas maximal de discrétisation du diagramme de poussée */
    double getWallActiveEarthPressureMaximalStep();

    /** @return vrai si la cohésion est neutralisée en poussée */
    boolean isWallActiveEarthPressureCohesionNeutralized();

    /** @return vrai si la butée devant le mur est prise en compte */
    boolean isWallPassiveEarthPressureEnabled();

    /** @return la détermination de la butée */
    EarthPressureDeterminationType getWallPassiveEarthPressureDeterminationType();

    /** @return le rapport δ/φ sol-sol en butée */
    double getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor();

    /** @return le rapport δ/φ sol-mur en butée */
    double getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor();

    /** @return le pas maximal de discrétisation du diagramme de butée */
    double getWallPassiveEarthPressureMaximalStep();

    /** @return vrai si la cohésion est neutralisée en butée */
    boolean isWallPassiveEarthPressureCohesionNeutralized();

    /**
     * @param action une action du mur, ou null pour la poussée des terres seules
     * @return le diagramme de poussée dû à cette action
     */
    ReadOnlyWallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(ReadOnlyWallAction action);

    /**
     * @param action une action du mur, ou null pour la butée des terres seules
     * @return le diagramme de butée dû à cette action
     */
    ReadOnlyWallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(ReadOnlyWallAction action);
}
