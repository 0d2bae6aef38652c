package evrilio.talren.business;

import evrilio.common.ProgressMonitor;
import evrilio.common.Sequence;
import evrilio.common.task.Whiteboard;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;
import evrilio.talren.business.flow.LimitConditions;
import evrilio.talren.business.modification.Modification;
import evrilio.talren.business.modification.ModificationSource;
import evrilio.talren.business.modification.ResultConservationPolicy;
import evrilio.talren.gui.print.Printable;

/**
 * Phase de calcul d'un projet : ses situations, sa nappe ou son maillage de pressions, les polygones, murs, charges et
 * renforcements actifs, et ses réglages.
 */
public interface Stage extends ReadOnlyStage, Commentable, Controllable, ModificationSource, ResultConservationPolicy,
        XMLExportablePrototype, Printable<Stage.StagePrintType> {

    /**
     * Parties d'une phase imprimables séparément.
     */
    enum StagePrintType {
        /** Les données de la phase. */
        DATA
    }

    /** Fixe le nom. */
    void setName(String name);

    /** Ajoute une situation à la fin. */
    void addSituation(Situation situation);

    /** Insère une situation à l'indice donné. */
    void addSituation(Situation situation, int row);

    /** Échange les places de deux situations. */
    void switchSituations(Situation situation1, Situation situation2);

    /** Retire la situation d'indice donné. */
    void removeSituation(int row);

    /** Retire la situation donnée. */
    void removeSituation(Situation situation);

    /** Retire toutes les situations. */
    void removeSituations();

    /** Fixe le type de condition hydraulique. */
    void setHydraulicConditionType(HydraulicConditionType hydraulicConditionType);

    /** Ajoute un point de nappe à la fin. */
    void addGroundwaterPoint(GroundwaterPoint groundwaterPoint);

    /** Insère un point de nappe à l'indice donné. */
    void addGroundwaterPoint(GroundwaterPoint groundwaterPoint, int row);

    /** Échange les places de deux points de nappe. */
    void switchGroundwaterPoints(GroundwaterPoint groundwaterPoint1, GroundwaterPoint groundwaterPoint2);

    /** Retire le point de nappe d'indice donné. */
    void removeGroundwaterPoint(int row);

    /** Retire le point de nappe donné. */
    void removeGroundwaterPoint(GroundwaterPoint groundwaterPoint);

    /** Retire tous les points de nappe. */
    void removeGroundwaterPoints();

    /** Fixe si un fond de nappe est défini. */
    void setGroundwaterBottomDefined(boolean groundwaterBottomDefined);

    /** Ajoute un point de fond de nappe à la fin. */
    void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint);

    /** Insère un point de fond de nappe à l'indice donné. */
    void addGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint, int row);

    /** Échange les places de deux points de fond de nappe. */
    void switchGroundwaterBottomPoints(GroundwaterBottomPoint groundwaterBottomPoint1,
            GroundwaterBottomPoint groundwaterBottomPoint2);

    /** Retire le point de fond de nappe d'indice donné. */
    void removeGroundwaterBottomPoint(int row);

    /** Retire le point de fond de nappe donné. */
    void removeGroundwaterBottomPoint(GroundwaterBottomPoint groundwaterBottomPoint);

    /** Retire tous les points de fond de nappe. */
    void removeGroundwaterBottomPoints();

    /** Fixe si la nappe extérieure est définie à la main. */
    void setExternalGroundwaterManuallyDefined(boolean externalGroundwaterManuallyDefined);

    /** Ajoute un point de nappe extérieure à la fin. */
    void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint);

    /** Insère un point de nappe extérieure à l'indice donné. */
    void addExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint, int row);

    /** Échange les places de deux points de nappe extérieure. */
    void switchExternalGroundwaterPoints(ExternalGroundwaterPoint externalGroundwaterPoint1,
            ExternalGroundwaterPoint externalGroundwaterPoint2);

    /** Retire le point de nappe extérieure d'indice donné. */
    void removeExternalGroundwaterPoint(int row);

    /** Retire le point de nappe extérieure donné. */
    void removeExternalGroundwaterPoint(ExternalGroundwaterPoint externalGroundwaterPoint);

    /** Retire tous les points de nappe extérieure. */
    void removeExternalGroundwaterPoints();

    /** Ajoute au maillage un nœud neuf. */
    void addMeshNode();

    /** Ajoute un nœud du maillage à la fin. */
    void addMeshNode(MeshNode meshNode);

    /** Ajoute un nœud du maillage sans marquer la phase comme modifiée (lecture d'un maillage). */
    void addMeshNode2(MeshNode meshNode);

    /** Retire le nœud du maillage d'indice donné. */
    void removeMeshNode(int row);

    /** Retire tous les nœuds du maillage. */
    void removeMeshNodes();

    /** Ajoute un triangle du maillage à la fin. */
    void addMeshTriangle(MeshTriangle meshTriangle);

    /** Ajoute un triangle du maillage sans marquer la phase comme modifiée (lecture d'un maillage). */
    void addMeshTriangle2(MeshTriangle meshTriangle);

    /** Retire le triangle du maillage d'indice donné. */
    void removeMeshTriangle(int row);

    /** Retire tous les triangles du maillage. */
    void removeMeshTriangles();

    /** Remplace les nœuds et triangles du maillage. */
    void setMeshNodesAndTriangles(Sequence<MeshNode> newMeshNodes, Sequence<MeshTriangle> newMeshTriangles);

    /** Efface les isovaleurs calculées. */
    void clearIsovalues();

    /** Fixe si ru est donné par couche. */
    void setRuValueByLayer(boolean ruValueByLayer);

    /** Fixe la valeur de ru de la couche de sol donnée. */
    void setRuValueForLayer(SoilLayer soilLayer, double ruValue);

    /** Fixe si les coefficients multiplicateurs des charges sont actifs. */
    void setQMultiplicatorEnabled(boolean qMultiplicatorEnabled);

    /** Fixe le coefficient multiplicateur de la charge donnée. */
    void setQMultiplicatorForLoad(LoadSignature load, double qMultiplicator);

    /** Fixe le nombre de subdivisions du calcul. */
    void setCalculationSubdivisionCount(int calculationSubdivisionCount);

    /** Fixe la situation courante. */
    void setCurrentSituation(Situation currentSituation);

    /** Active ou désactive le polygone donné dans la phase. */
    void setPolygonEnabled(Polygon polygon, boolean enabled);

    /** Active ou désactive le mur donné dans la phase. */
    void setWallEnabled(Wall wall, boolean enabled);

    /** Active ou désactive la charge donnée dans la phase. */
    void setLoadEnabled(LoadSignature load, boolean enabled);

    /** Active ou désactive le renforcement donné dans la phase. */
    void setReinforcementEnabled(ReinforcementSignature reinforcement, boolean enabled);

    /** Affecte la couche de sol donnée (ou null) au polygone donné. */
    void setAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon, SoilLayer soilLayer);

    /** Reporte un remplacement de polygones (après polygonisation) sur les couches affectées et les activations. */
    void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementsDescriptor);

    /** Oublie les affectations aux couches de sol qui n'existent plus. */
    void synchronizeSoilLayers();

    /** Oublie les activations des murs qui n'existent plus. */
    void synchronizeWalls();

    /** Oublie les réglages des charges qui n'existent plus. */
    void synchronizeLoads();

    /** Oublie les réglages des renforcements qui n'existent plus. */
    void synchronizeReinforcements();

    /** Met à jour les profils de cisaillement des clous. */
    void synchronizeShear();

    /** Renvoie une copie de la phase, sous un nom libre. */
    Stage cloneStage();

    /** Fixe si les isovaleurs sont affichées. */
    void setIsovalueVisible(boolean isovalueVisible);

    /** Fixe si les isovaleurs sont dessinées en dégradé. */
    void setGradientMode(boolean gradientMode);

    /** Fixe la valeur minimale des isovaleurs. */
    void setIsovalueMin(double isovalueMin);

    /** Fixe la valeur maximale des isovaleurs. */
    void setIsovalueMax(double isovalueMax);

    /** Fixe la grandeur tracée en isovaleurs sur le maillage de pressions. */
    void setInterstitialPressureMeshIsovalueType(InterstitialPressureMeshIsovalueType interstitialPressureMeshIsovalueType);

    /** Calcule les isovaleurs du maillage de pressions ; renvoie le moniteur de progression donné. */
    ProgressMonitor compileIsovalue(ProgressMonitor progressMonitor, Whiteboard whiteboard);

    /** Ajoute un écran étanche à la fin. */
    void addWaterproofScreen(WaterproofScreen waterproofScreen);

    /** Insère un écran étanche à l'indice donné. */
    void addWaterproofScreen(WaterproofScreen waterproofScreen, int row);

    /** Retire l'écran étanche d'indice donné. */
    void removeWaterproofScreen(int row);

    /** Retire l'écran étanche donné. */
    void removeWaterproofScreen(WaterproofScreen waterproofScreen);

    /** Retire tous les écrans étanches. */
    void removeWaterproofScreens();

    /** Fixe les conditions aux limites de l'écoulement. */
    void setLimitConditions(LimitConditions limitConditions);

    /** Fixe la finesse du maillage. */
    void setMeshFineness(MeshFineness meshFineness);

    /** Fixe si les conditions aux limites sont affichées. */
    void setLimitConditionsVisible(boolean limitConditionsVisible);

    /** Fixe le mode de calcul du cisaillement des clous. */
    void setNailShearCalculationType(NailShearCalculationType nailShearCalculationType);

    /** Fixe le jeu de coefficients partiels retenu. */
    void setSelectedSafetyFactorSet(SafetyFactorSet selectedSafetyFactorSet);

    /** Efface le maillage de pressions interstitielles calculé ; indique s'il y avait quelque chose à effacer. */
    boolean clearCalculatedInterstitialPressureMesh();

    /** Fixe si les vecteurs vitesse de l'écoulement sont affichés. */
    void setFlowSpeedVectorsVisible(boolean flowSpeedVectorsVisible);

    /** Fixe la longueur en pixels du plus grand vecteur vitesse. */
    void setMaxFlowSpeedVectorLength(int maxFlowSpeedVectorLength);

    /** Ajoute un profil de pression interstitielle à la fin. */
    void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile);

    /** Insère un profil de pression interstitielle à l'indice donné. */
    void addInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile, int row);

    /** Retire le profil de pression interstitielle d'indice donné. */
    void removeInterstitialPressureProfile(int row);

    /** Retire le profil de pression interstitielle donné. */
    void removeInterstitialPressureProfile(InterstitialPressureProfile interstitialPressureProfile);

    /** Retire tous les profils de pression interstitielle. */
    void removeInterstitialPressureProfiles();

    /** Marque la phase (et son projet) comme modifiée et efface les résultats devenus obsolètes. */
    void setAsModified(ModificationSource source, Modification modification);

    /** Fixe le point A (départ) de l'assistant poussées/butées. */
    void setPointA(Point pointA);

    /** Fixe le point B (arrivée) de l'assistant poussées/butées. */
    void setPointB(Point pointB);

    /** Fixe la famille de surcharges réparties créée par l'assistant poussées/butées (null si aucune). */
    void setEarthPressureDistributedLoadFamily(DistributedLoadFamily earthPressureDistributedLoadFamily);

    /** Fixe les segments de l'enveloppe définie à la main (vide : enveloppe automatique). */
    void setEnvelopeSegments(Segment[] envelopeSegments);
}
