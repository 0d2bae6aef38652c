package evrilio.talren.business;

import java.awt.Shape;
import java.io.File;
import java.util.Date;

import evrilio.common.List2;
import evrilio.common.Sequence;

/**
 * Projet Talren vu en lecture seule : géométrie, sol, actions, phases et réglages, sans moyen de les modifier.
 */
public interface ReadOnlyProject extends Designable, Paintable, ResultContainerStorage {

    /** Indique si c'est le projet nul (aucun projet ouvert). */
    boolean isNull();

    /** Indique si les murs sont aplatis en polygones de sol. */
    boolean isWallFlattened();

    /** Renvoie le projet lui-même. */
    Project getProject();

    /** Renvoie le numéro de série unique. */
    String getSerial();

    /** Renvoie le fichier du projet (null tant qu'il n'est pas enregistré). */
    File getFile();

    /** Renvoie le type de calcul de stabilité. */
    StabilityCalculationType getStabilityCalculationType();

    /** Renvoie le point d'indice donné. */
    Point getPoint(int index);

    /** Renvoie une copie de la liste des points. */
    Sequence<Point> getPoints();

    /** Renvoie la liste même des points, sans copie. */
    Sequence<Point> getPointsAsOriginalList();

    /** Renvoie le nombre de points. */
    int getPointCount();

    /** Renvoie le segment d'indice donné. */
    Segment getSegment(int index);

    /** Renvoie une copie de la liste des segments. */
    Sequence<Segment> getSegments();

    /** Renvoie la liste même des segments, sans copie. */
    Sequence<Segment> getSegmentsAsOriginalList();

    /** Renvoie le nombre de segments. */
    int getSegmentCount();

    /** Renvoie le polygone d'indice donné. */
    Polygon getPolygon(int index);

    /** Renvoie une copie de la liste des polygones. */
    Sequence<Polygon> getPolygons();

    /** Renvoie la liste même des polygones, sans copie. */
    Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList();

    /** Renvoie le nombre de polygones. */
    int getPolygonCount();

    /** Renvoie le jeu de coefficients partiels d'indice donné. */
    SafetyFactorSet getSafetyFactorSet(int index);

    /** Renvoie une copie de la liste des jeux de coefficients partiels. */
    Sequence<SafetyFactorSet> getSafetyFactorSets();

    /** Renvoie le nombre de jeux de coefficients partiels. */
    int getSafetyFactorSetCount();

    /** Renvoie la couche de sol d'indice donné. */
    SoilLayer getSoilLayer(int index);

    /** Renvoie une copie de la liste des couches de sol. */
    Sequence<SoilLayer> getSoilLayers();

    /** Renvoie le nombre de couches de sol. */
    int getSoilLayerCount();

    /** Renvoie le mur d'indice donné. */
    Wall getWall(int index);

    /** Renvoie une copie de la liste des murs. */
    Sequence<Wall> getWalls();

    /** Renvoie la liste même des murs, sans copie. */
    Sequence<? extends ReadOnlyWall> getWallsAsOriginalList();

    /** Renvoie le nombre de murs. */
    int getWallCount();

    /** Renvoie la charge d'indice donné. */
    Load getLoad(int index);

    /** Renvoie une copie de la liste des charges. */
    Sequence<Load> getLoads();

    /** Renvoie la liste même des charges, sans copie. */
    Sequence<? extends ReadOnlyLoad> getLoadsAsOriginalList();

    /** Renvoie les charges de la classe donnée. */
    <L extends ReadOnlyLoad> Sequence<L> getLoads(Class<L> c);

    /** Renvoie le nombre de charges. */
    int getLoadCount();

    /** Renvoie le nombre de charges de la classe donnée. */
    int getLoadCount(Class<? extends ReadOnlyLoad> c);

    /** Renvoie une copie de la liste des charges élémentaires (familles et groupes dépliés). */
    Sequence<CompiledLoad> getCompiledLoads();

    /** Renvoie les charges élémentaires (familles et groupes dépliés) de la classe donnée. */
    <L extends CompiledLoad> Sequence<L> getCompiledLoads(Class<L> c);

    /** Renvoie le nombre de charges élémentaires (familles et groupes dépliés). */
    int getCompiledLoadCount();

    /** Renvoie le nombre de charges élémentaires (familles et groupes dépliés) de la classe donnée. */
    int getCompiledLoadCount(Class<? extends CompiledLoad> c);

    /** Renvoie le renforcement d'indice donné. */
    Reinforcement getReinforcement(int index);

    /** Renvoie une copie de la liste des renforcements. */
    Sequence<Reinforcement> getReinforcements();

    /** Renvoie la liste même des renforcements, sans copie. */
    Sequence<? extends ReadOnlyReinforcement> getReinforcementsAsOriginalList();

    /** Renvoie les renforcements de la classe donnée. */
    <R extends ReadOnlyReinforcement> Sequence<R> getReinforcements(Class<R> c);

    /** Renvoie le nombre de renforcements. */
    int getReinforcementCount();

    /** Renvoie le nombre de renforcements de la classe donnée. */
    int getReinforcementCount(Class<? extends ReadOnlyReinforcement> c);

    /** Renvoie une copie de la liste des renforcements élémentaires (familles et groupes dépliés). */
    Sequence<CompiledReinforcement> getCompiledReinforcements();

    /** Renvoie les renforcements élémentaires (familles et groupes dépliés) de la classe donnée. */
    <R extends CompiledReinforcement> Sequence<R> getCompiledReinforcements(Class<R> c);

    /** Renvoie le nombre de renforcements élémentaires (familles et groupes dépliés). */
    int getCompiledReinforcementCount();

    /** Renvoie le nombre de renforcements élémentaires (familles et groupes dépliés) de la classe donnée. */
    int getCompiledReinforcementCount(Class<? extends CompiledReinforcement> c);

    /** Renvoie la phase d'indice donné. */
    Stage getStage(int index);

    /** Renvoie une copie de la liste des phases. */
    Sequence<Stage> getStages();

    /** Renvoie le nombre de phases. */
    int getStageCount();

    /** Renvoie le numéro d'affaire. */
    String getBusinessNumber();

    /** Renvoie le titre du calcul. */
    String getCalculationTitle();

    /** Renvoie le lieu. */
    String getLocation();

    /** Renvoie les commentaires de l'utilisateur. */
    String getUserComments();

    /** Renvoie l'abscisse minimale du modèle. */
    double getXMin();

    /** Renvoie l'abscisse maximale du modèle. */
    double getXMax();

    /** Renvoie le système d'unités. */
    UnitSystem getUnitSystem();

    /** Renvoie le poids volumique de l'eau. */
    double getWaterVolumicWeight();

    /** Renvoie la méthode de calcul par défaut. */
    CalculationMethod getDefaultCalculationMethod();

    /** Renvoie l'exposant de tg(alpha) par défaut. */
    TgAlphaExponent getDefaultTgAlphaExponent();

    /** Renvoie le jeu de coefficients partiels par défaut. */
    SafetyFactorSet getDefaultSafetyFactorSet();

    /** Renvoie le fond de plan (null si aucun). */
    Background getBackground();

    /** Renvoie la phase courante (null si aucune). */
    Stage getCurrentStage();

    /** Renvoie le mode de dessin. */
    PaintMode getPaintMode();

    /** Indique si la grille est affichée. */
    boolean isGridEnabled();

    /** Indique si le pas de la grille suit le zoom. */
    boolean isGridAutoSize();

    /** Renvoie le pas de la grille. */
    double getGridSize();

    /** Indique si les règles sont affichées. */
    boolean isRulesEnabled();

    /** Indique si le magnétisme de la grille est actif. */
    boolean isSnapToGrid();

    /** Indique si le magnétisme de la géométrie est actif. */
    boolean isSnapToGeometry();

    /** Renvoie la portée en pixels du magnétisme de la grille. */
    int getSnapToGridStep();

    /** Renvoie la portée en pixels du magnétisme de la géométrie. */
    int getSnapToGeometryStep();

    /** Indique si le projet a été modifié depuis le dernier enregistrement. */
    boolean isModified();

    /** Renvoie le nombre de modifications depuis l'ouverture. */
    long getModificationCounter();

    /** Renvoie la clé sous laquelle l'enveloppe de talus (ou de substratum) d'une phase est gardée en cache. */
    EnvelopeCacheKey getEnvelopeCacheKey(boolean substratum, ReadOnlyStage stage);

    /** Renvoie la couche de sol affectée au polygone donné (null si aucune). */
    SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon);

    /** Renvoie la date de création. */
    Date getCreationDate();

    /** Indique si le projet est un fichier d'exemple. */
    boolean isExampleFile();

    /** Indique si les noms des points sont affichés. */
    boolean getShowPointNames();

    /** Indique si les noms des segments sont affichés. */
    boolean getShowSegmentNames();

    /** Indique si les noms des polygones sont affichés. */
    boolean getShowPolygonNames();

    /** Indique si les noms des charges sont affichés. */
    boolean getShowLoadNames();

    /** Indique si les noms des renforcements sont affichés. */
    boolean getShowReinforcementNames();

    /** Renvoie le type d'acier des clous (Eurocode). */
    NailSteelType getEurocodeNailSteelType();

    /** Renvoie la limite élastique fy de l'acier des clous (Eurocode). */
    int getEurocodeNailFY();

    /** Renvoie la résistance fr de l'acier des clous (Eurocode). */
    int getEurocodeNailFR();

    /** Renvoie l'épaisseur sacrifiée s0 des clous (Eurocode). */
    double getEurocodeNailS0();

    /** Renvoie la perte d'épaisseur p0 des clous (Eurocode). */
    double getEurocodeNailP0();

    /** Renvoie la corrosivité du milieu des clous (Eurocode). */
    NailCorrosivity getEurocodeNailCorrosivity();

    /** Renvoie la durée d'utilisation T des clous (Eurocode). */
    int getEurocodeNailT();

    /** Renvoie le coefficient aS des clous (Eurocode). */
    double getEurocodeNailAS();

    /** Renvoie le coefficient aG des clous (Eurocode). */
    double getEurocodeNailAG();

    /** Indique si l'effet de la flexion des clous est pris en compte (Eurocode). */
    boolean isEurocodeNailBendingEffectEnabled();

    /** Renvoie le type de tirant (Eurocode). */
    AnchorType getEurocodeAnchorType();

    /** Renvoie la limite élastique fy des tirants (Eurocode). */
    int getEurocodeAnchorFY();

    /** Renvoie la résistance fu des tirants (Eurocode). */
    int getEurocodeAnchorFU();

    /** Renvoie la résistance fp des tirants (Eurocode). */
    int getEurocodeAnchorFP();

    /** Renvoie le coefficient aG des tirants (Eurocode). */
    double getEurocodeAnchorAG();

    /** Renvoie le coefficient aS des tirants (Eurocode). */
    double getEurocodeAnchorAS();

    /** Renvoie le mode de choix de l'échelle d'impression. */
    ScaleChoiceType getScaleChoiceType();

    /** Renvoie les échelles de Kutch retenues. */
    Sequence<KutchScale> getSelectedKutchScales();

    /** Renvoie l'échelle manuelle. */
    double getManualScale();

    /** Renvoie la longueur en pixels des charges réparties dessinées. */
    int getDistributedLoadPixelLength();

    /** Renvoie la longueur en pixels des charges linéaires dessinées. */
    int getLinearLoadPixelLength();

    /** Indique si le nouveau noyau de calcul est utilisé. */
    boolean getUseNewKernel();

    /** Renvoie le paramètre d'impression SPIMPR du noyau. */
    int getSpimpr();

    /** Renvoie le nombre maximal de cercles NCMAX du noyau. */
    int getNcmax();

    /** Renvoie le paramètre NEXTER du noyau. */
    int getNexter();

    /** Renvoie le pas de subdivision des clous. */
    double getNailSubdivisionStep();

    /** Renvoie le pas de subdivision des bandes. */
    double getStripSubdivisionStep();

    /** Renvoie la tolérance sur le coefficient de sécurité. */
    double getSecurityCoefficientTolerance();

    /** Renvoie le nombre maximal d'itérations de TALYD. */
    int getTalydMaximalIterationCount();

    /** Renvoie la durée totale du dernier calcul. */
    int getLastTotalExecutionTime();

    /** Renvoie la discrétisation. */
    int getDiscretization();

    /** Renvoie la borne inférieure du coefficient de stabilité interne. */
    double getInternalStabilitySecurityCoefficientLowerBound();

    /** Renvoie la borne supérieure du coefficient de stabilité interne. */
    double getInternalStabilitySecurityCoefficientUpperBound();

    /** Indique si l'accélération sismique s'applique aux charges. */
    boolean isLoadSeismicAcceleration();

    /** Renvoie la méthode de calcul de qs. */
    QsCalculationMethod getQsCalculationMethod();

    /** Renvoie l'algorithme de division des intervalles. */
    IntervalDivisionAlgorithm getIntervalDivisionAlgorithm();

    /** Indique si la cohésion est prise en compte dans le calcul de poussée. */
    boolean isEarthPressureCohesion();

    /** Indique si le talus vertical est incliné dans le calcul de poussée. */
    boolean isVerticalSlopeInclinated();

    /** Renvoie la cote du fond du substratum (NaN sans point). */
    double getSubstratumBottomCotation();

    /** Renvoie la forme du sol sous l'enveloppe de talus de la phase, close par le fond du substratum (ou null). */
    Shape getSoilShape(ReadOnlyStage stage);

    /** Renvoie le chemin de segments le plus bas partant des points donnés situés en xMin. */
    Sequence<Segment> getBestBottomPathFromXMinPoints(Sequence<Point> xMinPoints);

    /** Renvoie le chemin de segments le plus haut partant des points donnés situés en xMin (phase courante). */
    Sequence<Segment> getBestTopPathFromXMinPoints(Sequence<Point> xMinPoints);

    /** Remplace les paires de null de la liste (sommets du fond) par des points fictifs ; indique si c'est possible. */
    boolean identifyPoints(List2<Point> points);

    /** Renvoie le polygone existant formé par les points donnés (null si aucun). */
    Polygon identifyPolygon(List2<Point> points);

    /** Renvoie l'enveloppe de talus de la phase donnée (null si elle ne peut pas être construite). */
    default AutomaticEnvelope<Segment, Point> getSlopeEnvelope(ReadOnlyStage stage) {
        // Each call builds a new generator over this project, and the method itself keeps nothing
        // between calls. Its result, null included when no envelope can be built, is passed on
        // unchanged.
        return new EnvelopeGenerator(this).getSlopeEnvelope(stage);
    }
}
