package evrilio.talren.business;

import java.io.File;
import java.io.IOException;

import evrilio.common.DuplicateMap;
import evrilio.common.Sequence;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.gui.print.Printable;

/**
 * Projet Talren : la géométrie (points, segments, polygones), le sol, les murs, les charges et les renforcements,
 * les phases de calcul et les réglages ; il est la racine des modifications et de la sauvegarde.
 */
public interface Project extends ReadOnlyProject, PolygonizableProject, Commentable, Controllable, ModificationSource,
        ResultConservationPolicy, XMLExportablePrototype, Printable<Project.ProjectPrintType> {

    /**
     * Parties d'un projet imprimables séparément.
     */
    enum ProjectPrintType {
        /** Les données du projet. */
        DATA
    }

    /** Fixe le fichier du projet. */
    void setFile(File file) throws IOException;

    /** Fixe le type de calcul de stabilité. */
    void setStabilityCalculationType(StabilityCalculationType stabilityCalculationType);

    /** Ajoute un point à la fin. */
    void addPoint(Point point);

    /** Insère un point à l'indice donné. */
    void addPoint(Point point, int index);

    /** Retire le point d'indice donné. */
    void removePoint(int index);

    /** Retire le point donné. */
    void removePoint(Point point);

    /** Retire tous les points. */
    void removePoints();

    /** Ajoute un segment à la fin. */
    void addSegment(Segment segment);

    /** Insère un segment à l'indice donné. */
    void addSegment(Segment segment, int index);

    /** Retire le segment d'indice donné. */
    void removeSegment(int index);

    /** Retire le segment donné. */
    void removeSegment(Segment segment);

    /** Retire tous les segments. */
    void removeSegments();

    /** Ajoute un jeu de coefficients partiels à la fin. */
    void addSafetyFactorSet(SafetyFactorSet safetyFactorSet);

    /** Insère un jeu de coefficients partiels à l'indice donné. */
    void addSafetyFactorSet(SafetyFactorSet safetyFactorSet, int index);

    /** Retire le jeu de coefficients partiels d'indice donné. */
    void removeSafetyFactorSet(int index);

    /** Retire le jeu de coefficients partiels donné. */
    void removeSafetyFactorSet(SafetyFactorSet safetyFactorSet);

    /** Retire tous les jeux de coefficients partiels. */
    void removeSafetyFactorSets();

    /** Ajoute une couche de sol à la fin. */
    void addSoilLayer(SoilLayer soilLayer);

    /** Insère une couche de sol à l'indice donné. */
    void addSoilLayer(SoilLayer soilLayer, int index);

    /** Retire la couche de sol d'indice donné. */
    void removeSoilLayer(int index);

    /** Retire la couche de sol donnée. */
    void removeSoilLayer(SoilLayer soilLayer);

    /** Retire toutes les couches de sol. */
    void removeSoilLayers();

    /** Ajoute un mur à la fin. */
    void addWall(Wall wall);

    /** Insère un mur à l'indice donné. */
    void addWall(Wall wall, int index);

    /** Retire le mur d'indice donné. */
    void removeWall(int index);

    /** Retire le mur donné. */
    void removeWall(Wall wall);

    /** Retire tous les murs. */
    void removeWalls();

    /** Ajoute une charge à la fin. */
    void addLoad(Load load);

    /** Insère une charge à l'indice donné. */
    void addLoad(Load load, int index);

    /** Retire la charge d'indice donné. */
    void removeLoad(int index);

    /** Retire la charge donnée. */
    void removeLoad(Load load);

    /** Retire toutes les charges. */
    void removeLoads();

    /** Retire les charges de la classe donnée. */
    void removeLoads(Class<? extends Load> c);

    /** Ajoute un renforcement à la fin. */
    void addReinforcement(Reinforcement reinforcement);

    /** Insère un renforcement à l'indice donné. */
    void addReinforcement(Reinforcement reinforcement, int index);

    /** Retire le renforcement d'indice donné. */
    void removeReinforcement(int index);

    /** Retire le renforcement donné. */
    void removeReinforcement(Reinforcement reinforcement);

    /** Retire tous les renforcements. */
    void removeReinforcements();

    /** Retire les renforcements de la classe donnée. */
    void removeReinforcements(Class<? extends Reinforcement> c);

    /** Ajoute une phase à la fin. */
    void addStage(Stage stage);

    /** Insère une phase à l'indice donné. */
    void addStage(Stage stage, int index);

    /** Échange les places de deux phases. */
    void switchStages(Stage stage1, Stage stage2);

    /** Retire la phase d'indice donné. */
    void removeStage(int index);

    /** Retire la phase donnée. */
    void removeStage(Stage stage);

    /** Retire toutes les phases. */
    void removeStages();

    /** Fixe le numéro d'affaire. */
    void setBusinessNumber(String businessNumber);

    /** Fixe le titre du calcul. */
    void setCalculationTitle(String calculationTitle);

    /** Fixe le lieu. */
    void setLocation(String location);

    /** Fixe les commentaires de l'utilisateur. */
    void setUserComments(String userComments);

    /** Fixe l'abscisse minimale du modèle. */
    void setXMin(double xMin);

    /** Fixe l'abscisse maximale du modèle. */
    void setXMax(double xMax);

    /** Fixe le système d'unités. */
    void setUnitSystem(UnitSystem unitSystem);

    /** Fixe le poids volumique de l'eau. */
    void setWaterVolumicWeight(double waterVolumicWeight);

    /** Fixe la méthode de calcul par défaut. */
    void setDefaultCalculationMethod(CalculationMethod defaultCalculationMethod);

    /** Fixe l'exposant de tg(alpha) par défaut. */
    void setDefaultTgAlphaExponent(TgAlphaExponent defaultTgAlphaExponent);

    /** Fixe le jeu de coefficients partiels par défaut. */
    void setDefaultSafetyFactorSet(SafetyFactorSet defaultSafetyFactorSet);

    /** Fixe le fond de plan. */
    void setBackground(Background background);

    /** Fixe la phase courante. */
    void setCurrentStage(Stage currentStage);

    /** Fixe le mode de dessin. */
    void setPaintMode(PaintMode paintMode);

    /** Fixe si la grille est affichée. */
    void setGridEnabled(boolean gridEnabled);

    /** Fixe si le pas de la grille suit le zoom. */
    void setGridAutoSize(boolean gridAutoSize);

    /** Fixe le pas de la grille. */
    void setGridSize(double gridSize);

    /** Fixe si les règles sont affichées. */
    void setRulesEnabled(boolean rulesEnabled);

    /** Fixe si le magnétisme de la grille est actif. */
    void setSnapToGrid(boolean snapToGrid);

    /** Fixe si le magnétisme de la géométrie est actif. */
    void setSnapToGeometry(boolean snapToGeometry);

    /** Fixe la portée en pixels du magnétisme de la grille. */
    void setSnapToGridStep(int snapToGridStep);

    /** Fixe la portée en pixels du magnétisme de la géométrie. */
    void setSnapToGeometryStep(int snapToGeometryStep);

    /** Renvoie le prochain numéro de série libre et l'incrémente. */
    int generateNextSerial();

    /** Marque le projet comme modifié et efface les résultats devenus obsolètes selon la politique de la source. */
    void setAsModified(ModificationSource source, Modification modification);

    /** Marque le projet comme enregistré. */
    void resetModified();

    /** Affecte la couche de sol donnée (ou null) au polygone donné. */
    void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer soilLayer);

    /** Indique que le projet n'est plus un fichier d'exemple. */
    void resetExampleFile();

    /** Fixe si les noms des points sont affichés. */
    void setShowPointNames(boolean showPointNames);

    /** Fixe si les noms des segments sont affichés. */
    void setShowSegmentNames(boolean showSegmentNames);

    /** Fixe si les noms des polygones sont affichés. */
    void setShowPolygonNames(boolean showPolygonNames);

    /** Fixe si les noms des charges sont affichés. */
    void setShowLoadNames(boolean showLoadNames);

    /** Fixe si les noms des renforcements sont affichés. */
    void setShowReinforcementNames(boolean showReinforcementNames);

    /** Fixe le type d'acier des clous (Eurocode). */
    void setEurocodeNailSteelType(NailSteelType eurocodeNailSteelType);

    /** Fixe la limite élastique fy de l'acier des clous (Eurocode). */
    void setEurocodeNailFY(int eurocodeNailFY);

    /** Fixe la résistance fr de l'acier des clous (Eurocode). */
    void setEurocodeNailFR(int eurocodeNailFR);

    /** Fixe l'épaisseur sacrifiée s0 des clous (Eurocode). */
    void setEurocodeNailS0(double eurocodeNailS0);

    /** Fixe la perte d'épaisseur p0 des clous (Eurocode). */
    void setEurocodeNailP0(double eurocodeNailP0);

    /** Fixe la corrosivité du milieu des clous (Eurocode). */
    void setEurocodeNailCorrosivity(NailCorrosivity eurocodeNailCorrosivity);

    /** Fixe la durée d'utilisation T des clous (Eurocode). */
    void setEurocodeNailT(int eurocodeNailT);

    /** Fixe le coefficient aS des clous (Eurocode). */
    void setEurocodeNailAS(double eurocodeNailAS);

    /** Fixe le coefficient aG des clous (Eurocode). */
    void setEurocodeNailAG(double eurocodeNailAG);

    /** Fixe si l'effet de la flexion des clous est pris en compte (Eurocode). */
    void setEurocodeNailBendingEffectEnabled(boolean eurocodeNailBendingEffectEnabled);

    /** Fixe le type de tirant (Eurocode). */
    void setEurocodeAnchorType(AnchorType eurocodeAnchorType);

    /** Fixe la limite élastique fy des tirants (Eurocode). */
    void setEurocodeAnchorFY(int eurocodeAnchorFY);

    /** Fixe la résistance fu des tirants (Eurocode). */
    void setEurocodeAnchorFU(int eurocodeAnchorFU);

    /** Fixe la résistance fp des tirants (Eurocode). */
    void setEurocodeAnchorFP(int eurocodeAnchorFP);

    /** Fixe le coefficient aG des tirants (Eurocode). */
    void setEurocodeAnchorAG(double eurocodeAnchorAG);

    /** Fixe le coefficient aS des tirants (Eurocode). */
    void setEurocodeAnchorAS(double eurocodeAnchorAS);

    /** Fixe le mode de choix de l'échelle d'impression. */
    void setScaleChoiceType(ScaleChoiceType scaleChoiceType);

    /** Fixe les échelles de Kutch retenues. */
    void setSelectedKutchScales(Sequence<KutchScale> selectedKutchScales);

    /** Fixe l'échelle manuelle. */
    void setManualScale(double manualScale);

    /** Fixe la longueur en pixels des charges réparties dessinées. */
    void setDistributedLoadPixelLength(int distributedLoadPixelLength);

    /** Fixe la longueur en pixels des charges linéaires dessinées. */
    void setLinearLoadPixelLength(int linearLoadPixelLength);

    /** Fixe si le nouveau noyau de calcul est utilisé. */
    void setUseNewKernel(boolean useNewKernel);

    /** Fixe le paramètre d'impression SPIMPR du noyau. */
    void setSpimpr(int spimpr);

    /** Fixe le nombre maximal de cercles NCMAX du noyau. */
    void setNcmax(int ncmax);

    /** Fixe le paramètre NEXTER du noyau. */
    void setNexter(int nexter);

    /** Fixe le pas de subdivision des clous. */
    void setNailSubdivisionStep(double nailSubdivisionStep);

    /** Fixe le pas de subdivision des bandes. */
    void setStripSubdivisionStep(double stripSubdivisionStep);

    /** Fixe la tolérance sur le coefficient de sécurité. */
    void setSecurityCoefficientTolerance(double securityCoefficientTolerance);

    /** Fixe le nombre maximal d'itérations de TALYD. */
    void setTalydMaximalIterationCount(int talydMaximalIterationCount);

    /** Fixe la durée totale du dernier calcul. */
    void setLastTotalExecutionTime(int lastTotalExecutionTime);

    /** Fixe la discrétisation. */
    void setDiscretization(int discretization);

    /** Fixe la borne inférieure du coefficient de stabilité interne. */
    void setInternalStabilitySecurityCoefficientLowerBound(double internalStabilitySecurityCoefficientLowerBound);

    /** Fixe la borne supérieure du coefficient de stabilité interne. */
    void setInternalStabilitySecurityCoefficientUpperBound(double internalStabilitySecurityCoefficientUpperBound);

    /** Fixe si l'accélération sismique s'applique aux charges. */
    void setLoadSeismicAcceleration(boolean loadSeismicAcceleration);

    /** Fixe la méthode de calcul de qs. */
    void setQsCalculationMethod(QsCalculationMethod qsCalculationMethod);

    /** Fixe l'algorithme de division des intervalles. */
    void setIntervalDivisionAlgorithm(IntervalDivisionAlgorithm intervalDivisionAlgorithm);

    /** Fixe si la cohésion est prise en compte dans le calcul de poussée. */
    void setEarthPressureCohesion(boolean earthPressureCohesion);

    /** Fixe si le talus vertical est incliné dans le calcul de poussée. */
    void setVerticalSlopeInclinated(boolean verticalSlopeInclinated);

    /** Ajoute à l'historique du projet un événement fait des attributs donnés. */
    void addHistoryEvent(DuplicateMap<String, Object> eventAttributes);

    /** Recalcule les données dérivées des points, segments et polygones. */
    void refreshGeometry();

    /** Oublie les affectations aux couches de sol qui n'existent plus, dans chaque phase. */
    void synchronizeSoilLayers();

    /** Oublie les activations des murs qui n'existent plus, dans chaque phase. */
    void synchronizeWalls();

    /** Oublie les réglages des charges qui n'existent plus, dans chaque phase. */
    void synchronizeLoads();

    /** Oublie les réglages des renforcements qui n'existent plus, dans chaque phase. */
    void synchronizeReinforcements();

    /** Met à jour les profils de cisaillement des clous, dans chaque phase. */
    void synchronizeShear();

    /** Marque le projet comme modifié par la source donnée, sans modification particulière. */
    default void setAsModified(ModificationSource source) {
        // The modification passed is null, so every implementation of setAsModified(source,
        // modification) must accept a null modification.
        setAsModified(source, null);
    }
}
