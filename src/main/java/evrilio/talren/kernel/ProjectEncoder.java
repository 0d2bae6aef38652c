package evrilio.talren.kernel;

import java.awt.geom.PathIterator;
import java.io.IOException;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.CompiledDistributedLoad;
import evrilio.talren.business.CompiledLinearLoad;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.CompiledMoment;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Envelope;
import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.ManualEnvelope;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.Project;
import evrilio.talren.business.ReadOnlyMeshNode;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.business.SingleNail;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;

/**
 * Encode pour le noyau de calcul ce dont le calcul d'une situation a besoin : la méthode, le type et la grille de
 * recherche des surfaces de rupture, les coefficients de sécurité, les couches de sol et leurs propriétés, les
 * polygones actifs de la phase, le talus, l'eau et les pressions interstitielles, les surcharges et les renforcements
 * actifs (les surcharges étant prises dans le {@link GeometryCorrectedProject} de la phase).
 *
 * <p>Format (gros-boutiste ; <i>i</i> = entier de 4 octets, <i>d</i> = réel de 8 octets), après l'entier de version
 * 13 écrit par le calcul :</p>
 * <ol>
 * <li>i numéro de série de la situation ; i méthode (0 Fellenius, 1 Bishop, 2 perturbations, 3 calcul à la
 * rupture) ; i type de surface (0 cercles automatiques, 1 grille de centres, 2 polygonale) ; i recherche des
 * cercles (0 libre, 1 point de passage imposé) ; i progression étendue (1 si les messages de progression portent le
 * rang d'itération, le taux de convergence et <i>x</i>) ; i discrétisation (nombre de tranches) ;</li>
 * <li>d point de passage X, Y, d abscisse limite d'émergence ; i nombre d'intervalles, d incrément sur le rayon,
 * i nombre d'incréments ; d point de départ X, Y, i nombre de centres en X, en Y, d incréments en X, en Y, d angles
 * suivant X, suivant Y (degrés) ;</li>
 * <li>i nombre de points de la surface polygonale, puis d X, Y, pression interstitielle (celle des conditions
 * hydrauliques données le long de la surface) par point ;</li>
 * <li>d intervalles d'entrée (gauche X, Y, droite X, Y) et de sortie (gauche X, Y, droite X, Y), i divisions en
 * entrée, en sortie, d XF (coefficient qui divise c et tan φ en calcul à la rupture) ; i balayage de l'angle au
 * centre des spirales (rang de {@link evrilio.talren.business.ScanType}), d angle au centre d'une spirale unique
 * (degrés), d précision sur le rayon ; i recherche de XF (0 imposé, 1 automatique) ;</li>
 * <li>d γPl (1 sans jeu de coefficients), d coefficients sismiques ah, av (0 sans séisme) ; d poids volumique de
 * l'eau ;</li>
 * <li>i nombre de couches, puis par couche d γ, c, φ (degrés), ru ;</li>
 * <li>i nombre de polygones actifs, puis par polygone i rang de sa couche (-1 sans couche), i substratum (1 pour un
 * polygone du fond du modèle, que les surfaces de rupture ne traversent pas), i nombre de contours, puis par
 * contour i nombre de sommets et d X, Y par sommet ;</li>
 * <li>i nombre de sommets du talus, puis d X, Y par sommet (de gauche à droite) ;</li>
 * <li>i conditions hydrauliques (0 aucune, 1 nappe, 2 maillage de pressions, 3 données le long de la surface) ;
 * nappe, fond de nappe, nappe extérieure : chacun i nombre de points puis d X, Y par point ; i nombre de triangles
 * du maillage, puis par triangle 3 fois d X, Y, pression ;</li>
 * <li>i nombre de surcharges actives, puis par surcharge i sorte (0 répartie : d X1, Y1, q1, X2, Y2, q2, angle
 * (90, verticale, hors calcul à la rupture) ;
 * 1 linéaire : d X, Y, q, angle ; 2 moment : d X, Y, M), les intensités multipliées par le multiplicateur de la
 * phase ;</li>
 * <li>i nombre de renforcements actifs, puis par renforcement i sorte (0 clou, 1 tirant, 2 bande, 3 buton,
 * 4 autre), d tête X, Y, queue X, Y, espacement horizontal, traction Tr ;</li>
 * <li>i marque de fin {@link #END_MARK}.</li>
 * </ol>
 */
public class ProjectEncoder {

    /** Marque de fin des données. */
    public static final int END_MARK = 0x54414C36;

    /** Écart en deçà duquel deux coordonnées sont égales. */
    private static final double TOLERANCE = 1e-9;

    /** Le projet. */
    private final Project project;

    /** La phase. */
    private final Stage stage;

    /** La situation. */
    private final Situation situation;

    /**
     * @param project le projet
     * @param stage la phase de la situation
     * @param situation la situation calculée
     */
    public ProjectEncoder(Project project, Stage stage, Situation situation) {
        // The references are kept as given; the encoder reads the project, stage and situation
        // only when encode runs.
        this.project = project;
        this.stage = stage;
        this.situation = situation;
    }

    /**
     * Indique si deux points sont au même endroit.
     * @param point1 le premier point
     * @param point2 le second point
     * @return vrai si leurs coordonnées sont égales
     */
    public static boolean arePointsEqual(Point point1, Point point2) {
        // Each coordinate is compared on its own against an absolute tolerance, bounds included.
        // For example (0, 0) and (5e-10, 0) are equal, but (0, 0) and (2e-9, 0) are not. This
        // equality is not transitive.
        return Math.abs(point1.getX() - point2.getX()) <= TOLERANCE && Math.abs(point1.getY() - point2.getY()) <= TOLERANCE;
    }

    /**
     * Indique si deux segments joignent les mêmes endroits, dans un sens ou dans l'autre.
     * @param segment1 le premier segment
     * @param segment2 le second segment
     * @return vrai si leurs extrémités sont égales
     */
    public static boolean areSegmentsEqual(Segment segment1, Segment segment2) {
        // Direction does not matter: A-B equals B-A.
        return (arePointsEqual(segment1.getPoint1(), segment2.getPoint1()) && arePointsEqual(segment1.getPoint2(), segment2.getPoint2()))
            || (arePointsEqual(segment1.getPoint1(), segment2.getPoint2()) && arePointsEqual(segment1.getPoint2(), segment2.getPoint1()));
    }

    /**
     * Écrit les données du calcul.
     * @param writer l'écrivain vers le noyau
     * @param whiteboard le tableau blanc de suivi
     * @throws IOException en cas d'erreur d'écriture
     */
    public void encode(BinaryWriter writer, Whiteboard whiteboard) throws IOException {
        // Polygons, the computed slope envelope and the loads come from the geometry-corrected
        // view of the stage. Reinforcements and soil layers come from the project itself.
        GeometryCorrectedProject correctedProject = new GeometryCorrectedProject(project, stage);
        // This must match what the progress reader expects. It is set only for yield design with
        // automatic XF search, or for seismic situations with automatic search of the
        // destabilizing acceleration.
        boolean extendedProgress = (situation.getCalculationMethod().isYieldDesign() && situation.getXFSearchType().isAutomatic())
            || (situation.isSeismicCharacteristicsDefined() && situation.isAutomaticSearchOfDestabilizingAcceleration());

        // Situation et recherche
        writer.writeInt(situation.getSerial());
        // Enum ordinals go on the wire, so reordering the constants of these enums changes the
        // codes the kernel receives. The same applies to the scan type below.
        writer.writeInt(situation.getCalculationMethod().ordinal());
        writer.writeInt(situation.getFailureSurfaceType().ordinal());
        writer.writeInt(situation.getCircularSearchType().ordinal());
        writer.writeInt(extendedProgress ? 1 : 0);
        writer.writeInt(situation.getDiscretization());
        // Every search parameter is written whatever the surface type, so the layout never depends
        // on the situation's choices.
        writeDoubles(writer, situation.getImposedPassagePointX(), situation.getImposedPassagePointY(), situation.getLimitEmergenceAbscissa());
        writer.writeInt(situation.getIntervalCount());
        writer.writeDouble(situation.getIncrementOnRadius());
        writer.writeInt(situation.getIncrementOnRadiusCount());
        writeDoubles(writer, situation.getStartPointX(), situation.getStartPointY());
        writer.writeInt(situation.getXCenterCount());
        writer.writeInt(situation.getYCenterCount());
        writeDoubles(writer, situation.getXIncrement(), situation.getYIncrement(), situation.getAngleAlongX(), situation.getAngleAlongY());
        // The count written must equal the number of points iterated next, or every later field
        // shifts.
        writer.writeInt(situation.getPolygonalSurfacePointCount());
        for (PolygonalSurfacePoint point : situation.getPolygonalSurfacePoints()) {
            writeDoubles(writer, point.getX(), point.getY(), point.getPorePressure());
        }
        writeDoubles(writer, situation.getLeftInputIntervalPointX(), situation.getLeftInputIntervalPointY(),
            situation.getRightInputIntervalPointX(), situation.getRightInputIntervalPointY(),
            situation.getLeftOutputIntervalPointX(), situation.getLeftOutputIntervalPointY(),
            situation.getRightOutputIntervalPointX(), situation.getRightOutputIntervalPointY());
        writer.writeInt(situation.getInputIntervalDivisionCount());
        writer.writeInt(situation.getOutputIntervalDivisionCount());
        writer.writeDouble(situation.getXF());
        writer.writeInt(situation.getScanType().ordinal());
        writeDoubles(writer, situation.getCenterAngle(), situation.getAccuracyOnRadius());
        // Written as 1 for automatic and 0 for imposed.
        writer.writeInt(situation.getXFSearchType().isAutomatic() ? 1 : 0);

        // Coefficients
        SafetyFactorSet safetyFactorSet = situation.getSafetyFactorSet();
        boolean seismic = situation.isSeismicCharacteristicsDefined();
        // γPl falls back to 1 without a safety factor set. ah and av are 0 unless seismic
        // characteristics are defined.
        writeDoubles(writer, safetyFactorSet == null ? 1. : safetyFactorSet.getGammaPl(),
            seismic ? situation.getAhgCoefficient() : 0., seismic ? situation.getAvgCoefficient() : 0.,
            project.getWaterVolumicWeight());

        // Sol
        Sequence<SoilLayer> soilLayers = project.getSoilLayers();
        writer.writeInt(soilLayers.size());
        for (SoilLayer soilLayer : soilLayers) {
            // ru is 0 unless the stage gives it by layer. The order of this loop is the layer rank
            // that polygons refer to below.
            writeDoubles(writer, soilLayer.getVolumicWeight(), soilLayer.getCohesion(), soilLayer.getFrictionAngle(),
                stage.isRuValueByLayer() ? stage.getRuValueForLayer(soilLayer) : 0.);
        }
        // Enabled polygons are collected first because their count must be written before them.
        List2<Polygon> polygons = new SmartList<>();
        for (Polygon polygon : correctedProject.getPolygons()) {
            if (stage.isPolygonEnabled(polygon)) {
                polygons.add(polygon);
            }
        }
        writer.writeInt(polygons.size());
        for (Polygon polygon : polygons) {
            SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
            // The rank is taken in the project layer list written above. A polygon without a layer
            // gets -1.
            writer.writeInt(soilLayer == null ? -1 : soilLayers.indexOf2(soilLayer));
            writer.writeInt(polygon.isSubstratumPolygon() ? 1 : 0);
            writeRings(writer, polygon);
        }
        // A manual envelope is built from the stage's own segments. Otherwise it is computed on
        // the corrected geometry. A null envelope or null vertices are written as zero vertices.
        Envelope<Segment, Point> envelope = stage.isEnvelopeManuallyDefined()
            ? new ManualEnvelope<>(project, new SmartList<>(stage.getEnvelopeSegments()), true)
            : correctedProject.getSlopeEnvelope(stage);
        Sequence<Point> vertices = envelope == null ? null : envelope.getEnvelopeVertices();
        writer.writeInt(vertices == null ? 0 : vertices.size());
        if (vertices != null) {
            for (Point vertex : vertices) {
                writeDoubles(writer, vertex.getX(), vertex.getY());
            }
        }

        // Eau
        HydraulicConditionType hydraulicConditionType = stage.getHydraulicConditionType();
        boolean groundwater = hydraulicConditionType == HydraulicConditionType.GROUNDWATER;
        boolean mesh = hydraulicConditionType == HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH
            || hydraulicConditionType == HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH;
        // Both pressure mesh types map to 2. NOTHING maps to 0. Any other type, including data
        // given along the surface, maps to 3.
        writer.writeInt(groundwater ? 1 : mesh ? 2 : hydraulicConditionType == HydraulicConditionType.NOTHING ? 0 : 3);
        // The groundwater, bottom, external and mesh lists always write their count, even 0, so
        // the layout stays fixed whatever the condition type.
        writer.writeInt(groundwater ? stage.getGroundwaterPointCount() : 0);
        if (groundwater) {
            for (GroundwaterPoint point : stage.getGroundwaterPoints()) {
                writeDoubles(writer, point.getX(), point.getY());
            }
        }
        boolean bottom = groundwater && stage.isGroundwaterBottomDefined();
        writer.writeInt(bottom ? stage.getGroundwaterBottomPointCount() : 0);
        // The bottom and external lines are sent only with groundwater and only when defined on
        // the stage.
        for (int i = 0; bottom && i < stage.getGroundwaterBottomPointCount(); i++) {
            writeDoubles(writer, stage.getGroundwaterBottomPoint(i).getX(), stage.getGroundwaterBottomPoint(i).getY());
        }
        boolean external = groundwater && stage.isExternalGroundwaterManuallyDefined();
        writer.writeInt(external ? stage.getExternalGroundwaterPointCount() : 0);
        for (int i = 0; external && i < stage.getExternalGroundwaterPointCount(); i++) {
            writeDoubles(writer, stage.getExternalGroundwaterPoint(i).getX(), stage.getExternalGroundwaterPoint(i).getY());
        }
        // Each triangle writes its three nodes in full, so a node shared by several triangles is
        // repeated.
        writer.writeInt(mesh ? stage.getMeshTriangleCount() : 0);
        if (mesh) {
            for (MeshTriangle triangle : stage.getMeshTriangles()) {
                for (ReadOnlyMeshNode node : new ReadOnlyMeshNode[] { triangle.getNode1(), triangle.getNode2(), triangle.getNode3() }) {
                    writeDoubles(writer, node.getX(), node.getY(), node.getPressure());
                }
            }
        }

        // Surcharges
        List2<CompiledLoad> loads = new SmartList<>();
        for (CompiledLoad load : correctedProject.getCompiledLoads()) {
            // A grouped load is enabled through its group's signature, and an ungrouped one
            // through its own.
            if (stage.isLoadEnabled(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature())) {
                loads.add(load);
            }
        }
        writer.writeInt(loads.size());
        for (CompiledLoad load : loads) {
            // The yield-design flag decides whether distributed loads keep their angle.
            writeLoad(writer, stage, load, situation.getCalculationMethod().isYieldDesign());
        }

        // Renforcements
        List2<CompiledReinforcement> reinforcements = getEnabledReinforcements(project, stage);
        writer.writeInt(reinforcements.size());
        for (CompiledReinforcement reinforcement : reinforcements) {
            // instanceof is tested in this order, and any other reinforcement class is sent as 4.
            writer.writeInt(reinforcement instanceof SingleNail ? 0 : reinforcement instanceof SingleAnchor ? 1
                : reinforcement instanceof SingleStrip ? 2 : reinforcement instanceof SingleStrut ? 3 : 4);
            writeDoubles(writer, reinforcement.getPointX(), reinforcement.getPointY(), reinforcement.getTailPoint().getX(),
                reinforcement.getTailPoint().getY(), reinforcement.getHorizontalSpacing(), reinforcement.getTr());
        }

        // The end mark closes the block. Flushing makes sure nothing written stays held in the
        // writer.
        writer.writeInt(END_MARK);
        writer.flush();
    }

    /**
     * Écrit une surcharge : sa sorte, puis 0 répartie d X1, Y1, q1, X2, Y2, q2, angle ; 1 linéaire d X, Y, q, angle ;
     * 2 moment d X, Y, M ; les intensités multipliées par le multiplicateur de la phase.
     * @param writer l'écrivain vers le noyau
     * @param stage la phase
     * @param load la surcharge
     * @param inclined vrai pour donner l'angle d'une surcharge répartie, faux pour la donner verticale (90)
     * @throws IOException en cas d'erreur d'écriture
     */
    public static void writeLoad(BinaryWriter writer, Stage stage, CompiledLoad load, boolean inclined) throws IOException {
        // The multiplier scales only intensities, never positions or angles. For example, q1 = 10
        // with a multiplier of 1.5 is sent as 15. Without an enabled multiplier the factor is 1.
        double factor = stage.isQMultiplicatorEnabled() ? stage.getQMultiplicatorForLoad(load.getSignature()) : 1.;
        // Moments are tested before linear loads. Anything else must be a CompiledDistributedLoad,
        // or the cast throws ClassCastException.
        if (load instanceof CompiledMoment) {
            CompiledMoment moment = (CompiledMoment) load;
            writer.writeInt(2);
            writeDoubles(writer, moment.getPoint().getX(), moment.getPoint().getY(), factor * moment.getM());
        } else if (load instanceof CompiledLinearLoad) {
            CompiledLinearLoad linearLoad = (CompiledLinearLoad) load;
            writer.writeInt(1);
            writeDoubles(writer, linearLoad.getPointX(), linearLoad.getPointY(), factor * linearLoad.getQ(), linearLoad.getAngle());
        } else {
            CompiledDistributedLoad distributedLoad = (CompiledDistributedLoad) load;
            writer.writeInt(0);
            writeDoubles(writer, distributedLoad.getPoint1X(), distributedLoad.getPoint1Y(), factor * distributedLoad.getQ1(),
                distributedLoad.getPoint2X(), distributedLoad.getPoint2Y(), factor * distributedLoad.getQ2(),
                inclined ? distributedLoad.getAngle() : 90.);
        }
    }

    /**
     * Les renforcements élémentaires actifs dans une phase, dans l'ordre du projet : les rangs des efforts rendus par
     * le noyau s'y rapportent.
     * @param project le projet
     * @param stage la phase
     * @return les renforcements actifs
     */
    static List2<CompiledReinforcement> getEnabledReinforcements(Project project, Stage stage) {
        // Project order is kept and only the stage filter is applied, so the encoder and decoder
        // get the same ranks for the same project and stage.
        List2<CompiledReinforcement> reinforcements = new SmartList<>();
        for (CompiledReinforcement reinforcement : project.getCompiledReinforcements()) {
            if (stage.isReinforcementEnabled(reinforcement.getSignature())) {
                reinforcements.add(reinforcement);
            }
        }
        return reinforcements;
    }

    /** Écrit les contours (extérieur et trous) d'un polygone. */
    private static void writeRings(BinaryWriter writer, Polygon polygon) throws IOException {
        List2<List2<double[]>> rings = new SmartList<>();
        // Six slots, because PathIterator.currentSegment may fill up to three points.
        double[] coordinates = new double[6];
        for (PathIterator iterator = polygon.getPolygonArea().getPathIterator(null); !iterator.isDone(); iterator.next()) {
            int type = iterator.currentSegment(coordinates);
            // Each SEG_MOVETO starts a new ring: the outer boundary or a hole.
            if (type == PathIterator.SEG_MOVETO) {
                rings.add(new SmartList<>());
            }
            // Only move and line segments add vertices. SEG_CLOSE adds none.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_LINETO) {
                rings.getLast().add(new double[] { coordinates[0], coordinates[1] });
            }
        }
        writer.writeInt(rings.size());
        for (List2<double[]> ring : rings) {
            writer.writeInt(ring.size());
            for (double[] vertex : ring) {
                writeDoubles(writer, vertex[0], vertex[1]);
            }
        }
    }

    /** Écrit des réels. */
    private static void writeDoubles(BinaryWriter writer, double... values) throws IOException {
        // Values are written in argument order, so callers fix the wire order by the order of
        // their arguments.
        for (double value : values) {
            writer.writeDouble(value);
        }
    }
}
