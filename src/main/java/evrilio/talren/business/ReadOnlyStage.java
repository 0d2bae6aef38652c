package evrilio.talren.business;

import java.awt.geom.Line2D;

import evrilio.common.Sequence;
import evrilio.common.mesh.IsovalueContainer;
import evrilio.common.mesh.IsovalueTriangle;
import evrilio.talren.business.flow.LimitConditions;

/**
 * Phase de calcul vue en lecture seule : situations, nappe, maillage de pressions, activations et isovaleurs.
 */
public interface ReadOnlyStage extends Designable, Paintable, IsovalueContainer {

    /** Renvoie le projet de la phase. */
    Project getProject();

    /** Renvoie la situation d'indice donné. */
    Situation getSituation(int row);

    /** Renvoie le nombre de situations. */
    int getSituationCount();

    /** Renvoie une copie de la liste des situations. */
    Sequence<Situation> getSituations();

    /** Renvoie le type de condition hydraulique. */
    HydraulicConditionType getHydraulicConditionType();

    /** Renvoie le point de nappe d'indice donné. */
    GroundwaterPoint getGroundwaterPoint(int row);

    /** Renvoie une copie de la liste des points de nappe. */
    Sequence<GroundwaterPoint> getGroundwaterPoints();

    /** Renvoie la liste même des points de nappe, sans copie. */
    Sequence<? extends ReadOnlyGroundwaterPoint> getGroundwaterPointsAsOriginalList();

    /** Renvoie le nombre de points de nappe. */
    int getGroundwaterPointCount();

    /** Indique si un fond de nappe est défini. */
    boolean isGroundwaterBottomDefined();

    /** Renvoie le point de fond de nappe d'indice donné. */
    GroundwaterBottomPoint getGroundwaterBottomPoint(int row);

    /** Renvoie une copie de la liste des points de fond de nappe. */
    Sequence<GroundwaterBottomPoint> getGroundwaterBottomPoints();

    /** Renvoie la liste même des points de fond de nappe, sans copie. */
    Sequence<? extends ReadOnlyGroundwaterBottomPoint> getGroundwaterBottomPointsAsOriginalList();

    /** Renvoie le nombre de points de fond de nappe. */
    int getGroundwaterBottomPointCount();

    /** Indique si la nappe extérieure est définie à la main. */
    boolean isExternalGroundwaterManuallyDefined();

    /** Renvoie le point de nappe extérieure d'indice donné. */
    ExternalGroundwaterPoint getExternalGroundwaterPoint(int row);

    /** Renvoie une copie de la liste des points de nappe extérieure. */
    Sequence<ExternalGroundwaterPoint> getExternalGroundwaterPoints();

    /** Renvoie la liste même des points de nappe extérieure, sans copie. */
    Sequence<? extends ReadOnlyExternalGroundwaterPoint> getExternalGroundwaterPointsAsOriginalList();

    /** Renvoie le nombre de points de nappe extérieure. */
    int getExternalGroundwaterPointCount();

    /** Renvoie une copie de la liste des nœuds du maillage. */
    Sequence<MeshNode> getMeshNodes();

    /** Renvoie la liste même des nœuds du maillage, sans copie. */
    Sequence<? extends ReadOnlyMeshNode> getMeshNodesAsOriginalList();

    /** Renvoie le nœud du maillage d'indice donné. */
    MeshNode getMeshNode(int row);

    /** Renvoie le nombre de nœuds du maillage. */
    int getMeshNodeCount();

    /** Renvoie une copie de la liste des triangles du maillage. */
    Sequence<MeshTriangle> getMeshTriangles();

    /** Renvoie la liste même des triangles du maillage, sans copie. */
    Sequence<? extends ReadOnlyMeshTriangle> getMeshTrianglesAsOriginalList();

    /** Renvoie le triangle du maillage d'indice donné. */
    MeshTriangle getMeshTriangle(int row);

    /** Renvoie le nombre de triangles du maillage. */
    int getMeshTriangleCount();

    /** Indique si ru est donné par couche. */
    boolean isRuValueByLayer();

    /** Renvoie la valeur de ru de la couche de sol donnée. */
    double getRuValueForLayer(ReadOnlySoilLayer soilLayer);

    /** Indique si les coefficients multiplicateurs des charges sont actifs. */
    boolean isQMultiplicatorEnabled();

    /** Renvoie le coefficient multiplicateur de la charge donnée. */
    double getQMultiplicatorForLoad(LoadSignature load);

    /** Renvoie le nombre de subdivisions du calcul. */
    int getCalculationSubdivisionCount();

    /** Renvoie la situation courante (null si aucune). */
    Situation getCurrentSituation();

    /** Indique si le polygone donné est actif dans la phase. */
    boolean isPolygonEnabled(ReadOnlyPolygon polygon);

    /** Indique si le mur donné est actif dans la phase. */
    boolean isWallEnabled(ReadOnlyWall wall);

    /** Indique si la charge donnée est active dans la phase. */
    boolean isLoadEnabled(LoadSignature load);

    /** Indique si le renforcement donné est actif dans la phase. */
    boolean isReinforcementEnabled(ReinforcementSignature reinforcement);

    /** Renvoie la couche de sol affectée au polygone donné (null si aucune). */
    SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);

    /** Renvoie une copie de la liste des triangles d'isovaleurs. */
    Sequence<IsovalueTriangle> getIsovalueTriangles();

    /** Renvoie la liste même des triangles d'isovaleurs, sans copie. */
    Sequence<IsovalueTriangle> getIsovalueTrianglesAsOriginalList();

    /** Renvoie la liste même des lignes de nappe calculées avec les isovaleurs. */
    Sequence<Line2D> getGroundwaterLinesAsOriginalList();

    /** Indique si les isovaleurs sont affichées. */
    boolean isIsovalueVisible();

    /** Indique si les isovaleurs sont dessinées en dégradé. */
    boolean isGradientMode();

    /** Renvoie la valeur minimale des isovaleurs. */
    double getIsovalueMin();

    /** Renvoie la valeur maximale des isovaleurs. */
    double getIsovalueMax();

    /** Renvoie la grandeur tracée en isovaleurs sur le maillage de pressions. */
    InterstitialPressureMeshIsovalueType getInterstitialPressureMeshIsovalueType();

    /** Indique si des isovaleurs peuvent être calculées. */
    boolean isCompatibleWithIsovalue();

    /** Renvoie l'écran étanche d'indice donné. */
    WaterproofScreen getWaterproofScreen(int row);

    /** Renvoie une copie de la liste des écrans étanches. */
    Sequence<WaterproofScreen> getWaterproofScreens();

    /** Renvoie le nombre d'écrans étanches. */
    int getWaterproofScreenCount();

    /** Renvoie les conditions aux limites de l'écoulement. */
    LimitConditions getLimitConditions();

    /** Renvoie la finesse du maillage. */
    MeshFineness getMeshFineness();

    /** Indique si les conditions aux limites sont affichées. */
    boolean isLimitConditionsVisible();

    /** Renvoie le mode de calcul du cisaillement des clous. */
    NailShearCalculationType getNailShearCalculationType();

    /** Renvoie la définition de l'interaction sol-clou de la couche de sol donnée. */
    NailSoilInteractionSoilLayerDefinition getNailSoilInteractionSoilLayerDefinitionForSoilLayer(ReadOnlySoilLayer soilLayer);

    /** Renvoie le jeu de coefficients partiels retenu. */
    SafetyFactorSet getSelectedSafetyFactorSet();

    /** Renvoie le profil de cisaillement du clou donné (null si aucun). */
    NailShearProfile getNailShearProfileForReinforcement(ReinforcementSignature reinforcement);

    /** Indique si les vecteurs vitesse de l'écoulement sont affichés. */
    boolean isFlowSpeedVectorsVisible();

    /** Renvoie la longueur en pixels du plus grand vecteur vitesse. */
    int getMaxFlowSpeedVectorLength();

    /** Renvoie le profil de pression interstitielle d'indice donné. */
    InterstitialPressureProfile getInterstitialPressureProfile(int row);

    /** Renvoie une copie de la liste des profils de pression interstitielle. */
    Sequence<InterstitialPressureProfile> getInterstitialPressureProfiles();

    /** Renvoie le nombre de profils de pression interstitielle. */
    int getInterstitialPressureProfileCount();

    /** Renvoie l'indice du point de nappe donné, -1 s'il est absent. */
    int indexOf(ReadOnlyGroundwaterPoint groundwaterPoint);

    /** Renvoie l'indice du point de fond de nappe donné, -1 s'il est absent. */
    int indexOf(ReadOnlyGroundwaterBottomPoint groundwaterBottomPoint);

    /** Renvoie l'indice du point de nappe extérieure donné, -1 s'il est absent. */
    int indexOf(ReadOnlyExternalGroundwaterPoint externalGroundwaterPoint);

    /** Renvoie l'indice du nœud du maillage donné, -1 s'il est absent. */
    int indexOf(ReadOnlyMeshNode meshNode);

    /** Renvoie l'indice du triangle du maillage donné, -1 s'il est absent. */
    int indexOf(ReadOnlyMeshTriangle meshTriangle);

    /** Indique si la phase est rédigée par l'assistant poussées/butées. */
    boolean isEarthPressureWizard();

    /** Renvoie le nombre N de secteurs de l'assistant poussées/butées. */
    int getN();

    /** Renvoie le point A (départ) de l'assistant poussées/butées (null s'il n'est pas défini). */
    Point getPointA();

    /** Renvoie le point B (arrivée) de l'assistant poussées/butées (null s'il n'est pas défini). */
    Point getPointB();

    /** Renvoie le type de pression des terres cherché par l'assistant : poussée ou butée. */
    EarthPressureType getEarthPressureType();

    /** Renvoie la forme des surcharges réparties de l'assistant : trapézoïdale continue ou rectangulaire discontinue. */
    DiagramType getDiagramType();

    /** Renvoie le rapport entre l'inclinaison des surcharges de l'assistant et l'angle de frottement du sol. */
    double getFrictionAngleCoefficient();

    /** Renvoie la famille de surcharges réparties créée par l'assistant poussées/butées (null si aucune). */
    DistributedLoadFamily getEarthPressureDistributedLoadFamily();

    /** Indique si l'enveloppe de recherche est définie à la main (des segments ont été choisis). */
    boolean isEnvelopeManuallyDefined();

    /** Renvoie une copie des segments de l'enveloppe définie à la main, de Xmin à Xmax (vide si aucun). */
    Segment[] getEnvelopeSegments();

    /** Renvoie l'ordonnée de la nappe en Xmin : celle de son premier point (NaN sans nappe). */
    double getXMinGroundwaterOrdinate();

    /** Renvoie l'ordonnée de la nappe en Xmax : celle de son dernier point (NaN sans nappe). */
    double getXMaxGroundwaterOrdinate();
}
