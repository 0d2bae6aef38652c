package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.gui.print.Printable;

/**
 * Situation de calcul d'une phase, modifiable, écrite dans le fichier du projet avec sa phase.
 */
public interface Situation extends ReadOnlySituation, ModificationSource, ResultConservationPolicy, XMLExportablePrototype,
        Printable<Situation.SituationPrintType> {

    /**
     * Parties d'une situation imprimables séparément.
     */
    enum SituationPrintType {
        /** Données de la situation. */
        DATA,
        /** Résultats par surface de rupture. */
        RESULTS_BY_FAILURE_SURFACE,
        /** Résultats par renforcement. */
        RESULTS_BY_REINFORCEMENTS,
        /** Résultats par tranche. */
        RESULTS_BY_SLICE
    }

    /** {@inheritDoc} */
    @Override
    Stage getStage();

    /** {@inheritDoc} */
    @Override
    Wall getSelectedWall();

    /** {@inheritDoc} */
    @Override
    WallInfo getWallInfoForWall(ReadOnlyWall wall);

    /** {@inheritDoc} */
    @Override
    Sequence<WallAction> getWallActions();

    /** {@inheritDoc} */
    @Override
    WallEarthPressureDiagram getWallActiveEarthPressureDiagramForAction(ReadOnlyWallAction action);

    /** {@inheritDoc} */
    @Override
    WallEarthPressureDiagram getWallPassiveEarthPressureDiagramForAction(ReadOnlyWallAction action);

    /** @param name le nouveau nom */
    void setName(String name);

    /** @param calculationMethod la méthode de calcul */
    void setCalculationMethod(CalculationMethod calculationMethod);

    /** @param failureSurfaceType le type des surfaces de rupture */
    void setFailureSurfaceType(FailureSurfaceType failureSurfaceType);

    /** @param x l'abscisse du point de départ de la grille des centres */
    void setStartPointX(double x);

    /** @param y l'ordonnée du point de départ de la grille des centres */
    void setStartPointY(double y);

    /** @param count le nombre de centres de la grille suivant sa première direction */
    void setXCenterCount(int count);

    /** @param count le nombre d'intervalles de la recherche automatique des cercles */
    void setIntervalCount(int count);

    /** @param increment l'incrément sur le rayon des cercles */
    void setIncrementOnRadius(double increment);

    /** @param count le nombre d'incréments sur le rayon des cercles */
    void setIncrementOnRadiusCount(int count);

    /** @param count le nombre de centres de la grille suivant sa seconde direction */
    void setYCenterCount(int count);

    /** @param increment le pas de la grille des centres suivant sa première direction */
    void setXIncrement(double increment);

    /** @param increment le pas de la grille des centres suivant sa seconde direction */
    void setYIncrement(double increment);

    /**
     * Remplace un point de la surface polygonale.
     * @param row le rang du point
     * @param point le nouveau point
     */
    void setPolygonalSurfacePoint(int row, PolygonalSurfacePoint point);

    /**
     * Insère un point dans la surface polygonale.
     * @param row le rang du point
     * @param point le point
     */
    void addPolygonalSurfacePoint(int row, PolygonalSurfacePoint point);

    /**
     * Retire un point de la surface polygonale.
     * @param row le rang du point
     */
    void removePolygonalSurfacePoint(int row);

    /** @param scanType le balayage de l'angle au centre des spirales */
    void setScanType(ScanType scanType);

    /** @param parametricalAnalysis l'analyse paramétrique menée par la situation */
    void setParametricalAnalysis(ParametricalAnalysis parametricalAnalysis);

    /** @param centerAngle l'angle au centre imposé des spirales (degrés) */
    void setCenterAngle(double centerAngle);

    /** @param entered vrai si l'angle au centre est saisi */
    void setCenterAngleEntered(boolean entered);

    /** @param point le point gauche de l'intervalle d'entrée */
    void setLeftInputIntervalPoint(Point2D point);

    /** @param x l'abscisse du point gauche de l'intervalle d'entrée */
    void setLeftInputIntervalPointX(double x);

    /** @param y l'ordonnée du point gauche de l'intervalle d'entrée */
    void setLeftInputIntervalPointY(double y);

    /** @param entered vrai si l'abscisse du point gauche d'entrée est saisie */
    void setLeftInputIntervalPointXEntered(boolean entered);

    /** @param entered vrai si l'ordonnée du point gauche d'entrée est saisie */
    void setLeftInputIntervalPointYEntered(boolean entered);

    /** @param point le point droit de l'intervalle d'entrée */
    void setRightInputIntervalPoint(Point2D point);

    /** @param x l'abscisse du point droit de l'intervalle d'entrée */
    void setRightInputIntervalPointX(double x);

    /** @param y l'ordonnée du point droit de l'intervalle d'entrée */
    void setRightInputIntervalPointY(double y);

    /** @param entered vrai si l'abscisse du point droit d'entrée est saisie */
    void setRightInputIntervalPointXEntered(boolean entered);

    /** @param entered vrai si l'ordonnée du point droit d'entrée est saisie */
    void setRightInputIntervalPointYEntered(boolean entered);

    /** @param point le point gauche de l'intervalle de sortie */
    void setLeftOutputIntervalPoint(Point2D point);

    /** @param x l'abscisse du point gauche de l'intervalle de sortie */
    void setLeftOutputIntervalPointX(double x);

    /** @param y l'ordonnée du point gauche de l'intervalle de sortie */
    void setLeftOutputIntervalPointY(double y);

    /** @param entered vrai si l'abscisse du point gauche de sortie est saisie */
    void setLeftOutputIntervalPointXEntered(boolean entered);

    /** @param entered vrai si l'ordonnée du point gauche de sortie est saisie */
    void setLeftOutputIntervalPointYEntered(boolean entered);

    /** @param point le point droit de l'intervalle de sortie */
    void setRightOutputIntervalPoint(Point2D point);

    /** @param x l'abscisse du point droit de l'intervalle de sortie */
    void setRightOutputIntervalPointX(double x);

    /** @param y l'ordonnée du point droit de l'intervalle de sortie */
    void setRightOutputIntervalPointY(double y);

    /** @param entered vrai si l'abscisse du point droit de sortie est saisie */
    void setRightOutputIntervalPointXEntered(boolean entered);

    /** @param entered vrai si l'ordonnée du point droit de sortie est saisie */
    void setRightOutputIntervalPointYEntered(boolean entered);

    /** @param count le nombre de divisions de l'intervalle d'entrée */
    void setInputIntervalDivisionCount(int count);

    /** @param entered vrai si le nombre de divisions de l'intervalle d'entrée est saisi */
    void setInputIntervalDivisionCountEntered(boolean entered);

    /** @param count le nombre de divisions de l'intervalle de sortie */
    void setOutputIntervalDivisionCount(int count);

    /** @param entered vrai si le nombre de divisions de l'intervalle de sortie est saisi */
    void setOutputIntervalDivisionCountEntered(boolean entered);

    /** @param accuracyOnRadius la précision sur le rayon des spirales */
    void setAccuracyOnRadius(double accuracyOnRadius);

    /** @param xf le coefficient de sécurité XF imposé */
    void setXF(double xf);

    /** @param ahgCoefficient le coefficient sismique horizontal */
    void setAhgCoefficient(double ahgCoefficient);

    /** @param avgCoefficient le coefficient sismique vertical */
    void setAvgCoefficient(double avgCoefficient);

    /**
     * @param load signature d'une surcharge
     * @param enabled vrai pour la multiplier dans le calcul de la surcharge limite
     */
    void setLoadEnabledForXQ(LoadSignature load, boolean enabled);

    /** @param type la détermination de la poussée */
    void setWallActiveEarthPressureDeterminationType(EarthPressureDeterminationType type);

    /** @param type le type du plan fictif de poussée */
    void setWallActiveEarthPressureFictitiousPlaneType(FictitiousPlaneType type);

    /** @param type le mécanisme du plan fictif de poussée automatique */
    void setWallActiveEarthPressureAutomaticFictitiousPlaneType(AutomaticFictitiousPlaneType type);

    /** @param angle l'angle du plan fictif de poussée incliné (degrés) */
    void setWallActiveEarthPressurePlaneAngle(double angle);

    /** @param scanType le balayage de l'angle du plan fictif de poussée */
    void setWallActiveEarthPressurePlaneAngleScanType(ScanType scanType);

    /** @param factor le rapport δ/φ sol-sol en poussée */
    void setWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(double factor);

    /** @param factor le rapport δ/φ sol-mur en poussée */
    void setWallActiveEarthPressureSoilWallInterfaceInclinationFactor(double factor);

    /** @param step le pas maximal de discrétisation du diagramme de poussée */
    void setWallActiveEarthPressureMaximalStep(double step);

    /** @param neutralized vrai pour neutraliser la cohésion en poussée */
    void setWallActiveEarthPressureCohesionNeutralized(boolean neutralized);

    /** @param enabled vrai pour prendre en compte la butée devant le mur */
    void setWallPassiveEarthPressureEnabled(boolean enabled);

    /** @param type la détermination de la butée */
    void setWallPassiveEarthPressureDeterminationType(EarthPressureDeterminationType type);

    /** @param factor le rapport δ/φ sol-sol en butée */
    void setWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(double factor);

    /** @param factor le rapport δ/φ sol-mur en butée */
    void setWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(double factor);

    /** @param step le pas maximal de discrétisation du diagramme de butée */
    void setWallPassiveEarthPressureMaximalStep(double step);

    /** @param neutralized vrai pour neutraliser la cohésion en butée */
    void setWallPassiveEarthPressureCohesionNeutralized(boolean neutralized);

    /** @param diagramSmoothed vrai pour prendre les diagrammes de poussée lissés, faux pour les bruts */
    void setDiagramSmoothed(boolean diagramSmoothed);

    /** @param point le point de plage de poussée ajouté à la fin */
    void addEarthPressureRangePoint(EarthPressureRangePoint point);

    /** @param row le rang du point de plage de poussée retiré */
    void removeEarthPressureRangePoint(int row);

    /**
     * Vide les diagrammes de poussée et de butée calculés.
     * @return vrai si un diagramme a été vidé
     */
    boolean clearWallEarthPressureDiagrams();

    /**
     * Supprime les combinaisons calculées du mur.
     * @return vrai s'il y en avait
     */
    boolean clearWallCombinations();

    /** @param combinations les combinaisons calculées du mur, qui remplacent les précédentes */
    void setWallCombinations(Sequence<WallCombination> combinations);

    /**
     * Change le coefficient partiel d'une action propre au mur ; les combinaisons calculées sont supprimées.
     * @param gamma une action propre au mur
     * @param character défavorable ou favorable
     * @param coefficient le coefficient
     */
    void setWallLocalActionCoefficient(WallCombination.Gamma gamma, ActionCharacter character, double coefficient);

    /**
     * Supprime les fichiers de résultats et décharge les résultats.
     * @return vrai si des résultats ont été supprimés
     */
    boolean removeResultFiles();

    /** Met les données par couche à jour après un changement des couches du projet. */
    void synchronizeSoilLayers();

    /** Met les données par mur à jour après un changement des murs du projet. */
    void synchronizeWalls();

    /** Met les données par surcharge à jour après un changement des surcharges du projet. */
    void synchronizeLoads();

    /** Met les données par renforcement à jour après un changement des renforcements du projet. */
    void synchronizeReinforcements();

    /**
     * Signale une modification au projet.
     * @param source l'objet modifié, dont la politique dit quels résultats supprimer, ou null pour n'en supprimer aucun
     * @param modification la modification, ou null
     */
    void setAsModified(ModificationSource source, Modification modification);

    /**
     * Copie la situation (sans ses résultats) pour une phase du même projet.
     * @param stage la phase de la copie
     * @param sameName vrai pour garder le nom, faux pour en prendre un libre dans la phase
     * @return la copie
     */
    Situation cloneSituation(Stage stage, boolean sameName);

    /**
     * Copie la situation (sans ses résultats) sous un nom libre de la phase.
     * @param stage la phase de la copie
     * @return la copie
     */
    default Situation cloneSituation(Stage stage) {
        // Passes sameName false, so the copy takes a free name in the target stage instead of
        // keeping this one's.
        return cloneSituation(stage, false);
    }
}
