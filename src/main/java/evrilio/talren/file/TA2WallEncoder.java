package evrilio.talren.file;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.io.IOException;

import org.locationtech.jts.awt.ShapeReader;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.ActionNature;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.ReadOnlyWallInfo;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallBaseDeterminationType;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallSide;
import evrilio.talren.business.WallSoilInfoBuilder;
import evrilio.talren.kernel.BinaryWriter;
import evrilio.talren.kernel.GeometryCorrectedProject;
import evrilio.talren.kernel.ProjectEncoder;

/**
 * Écrit, à la suite des données d'une situation de calcul de mur dans le {@code .ta2} ({@link TA2Encoder}), les
 * données du mur étudié dont le noyau tire les pressions des terres sur le mur et le calcul des combinaisons.
 * <p>
 * Format (mêmes lignes {@code i}/{@code d} que le {@code .ta2}), entre deux marques {@link #WALL_MARK} :
 * <ol>
 * <li>i nombre de formes du mur, puis par forme d poids volumique de son matériau (celui de la couche du polygone
 * actif de la phase qui la contient, 0 sans polygone), i nombre de sommets, d X, Y par sommet ;</li>
 * <li>d base du mur : X, Y de l'extrémité amont puis de l'extrémité aval ; d abscisse du voile (sommet du mur) ;</li>
 * <li>i diagrammes lissés (1) ou bruts (0) ; côté poussée (amont) puis côté butée (aval) : i pris en compte (1, la
 * butée si la situation l'autorise), i calcul direct (1 : le noyau calcule les diagrammes de ce côté qui ne suivent
 * pas), i cohésion neutralisée, i nombre de sommets du plan fictif, d X, Y par sommet (de bas en haut), puis par
 * tronçon du plan i 1 s'il longe le mur (interface sol-mur), 0 dans le sol ; d rapports δ/φ sol-mur et sol-sol,
 * d pas maximal du diagramme ;</li>
 * <li>i nombre d'actions extérieures de la situation (dans leur ordre : le rang donné au noyau par la seconde ligne
 * de {@code talren.fic} s'y rapporte), puis par action i numéro, i nature (0 permanente, 1 variable), i prise en
 * compte (action et charges actives dans la phase), d coefficients défavorable et favorable, i nombre de charges,
 * puis par charge i sorte et ses valeurs comme les écrit {@link evrilio.talren.kernel.ProjectEncoder}
 * (0 répartie : d X1, Y1, q1, X2, Y2, q2, angle ; 1 linéaire : d X, Y, q, angle ; 2 moment : d X, Y, M) ;</li>
 * <li>par action propre au mur, dans l'ordre de {@link WallCombination.Gamma}, d coefficients défavorable et
 * favorable ;</li>
 * <li>i nombre de diagrammes de poussée et de butée définis (non vides), puis par diagramme i côté (0 poussée,
 * 1 butée), i numéro de l'action (-1 pour les terres seules), i nombre de tronçons, puis par tronçon d X, Y, q du
 * point haut, X, Y, q du point bas, inclinaison (valeurs du mode de définition de la situation).</li>
 * </ol>
 */
public class TA2WallEncoder {

    /** Marque qui ouvre et ferme les données du mur. */
    public static final int WALL_MARK = 0x4D555236;

    /** Écart en deçà duquel un tronçon de plan fictif longe le mur. */
    private static final double TOLERANCE = 1e-6;

    private final Situation situation;

    /**
     * @param situation la situation de calcul de mur
     */
    public TA2WallEncoder(Situation situation) {
        this.situation = situation;
    }

    /**
     * Écrit les données du mur.
     * @param writer l'écrivain du {@code .ta2}
     * @throws IOException en cas d'erreur d'écriture
     */
    public void encode(BinaryWriter writer) throws IOException {
        Stage stage = situation.getStage();
        Project project = stage.getProject();
        Wall wall = situation.getSelectedWall();
        // The same mark closes the block at the end, framing the wall data.
        writer.writeInt(WALL_MARK);

        // Formes du mur
        Sequence<Shape> shapes = wall.getWallType().getShapes(wall);
        // Starts from an empty polygon; the union of all shapes gives the outline used for the top
        // and for the sections along the wall.
        Geometry wallGeometry = ProjectUtils.GEOMETRY_FACTORY.createPolygon();
        writer.writeInt(shapes.size());
        for (Shape shape : shapes) {
            // Curves are flattened with the same flatness as the vertex loop below, so both
            // describe the same polyline.
            Geometry geometry = ShapeReader.read(shape.getPathIterator(null, 0.001), ProjectUtils.GEOMETRY_FACTORY);
            wallGeometry = wallGeometry.union(geometry);
            // A point that lies inside the shape, used to find the polygon holding its material.
            Coordinate inside = geometry.getInteriorPoint().getCoordinate();
            double unitWeight = 0;
            // If several enabled polygons contain the point, the last one wins; with none, 0 is
            // written.
            for (Polygon polygon : project.getPolygons()) {
                SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
                if (stage.isPolygonEnabled(polygon) && soilLayer != null && polygon.getPolygonArea().contains(inside.x, inside.y)) {
                    unitWeight = soilLayer.getVolumicWeight();
                }
            }
            writer.writeDouble(unitWeight);
            List2<double[]> vertices = new SmartList<>();
            double[] coordinates = new double[6];
            for (PathIterator iterator = shape.getPathIterator(null, 0.001); !iterator.isDone(); iterator.next()) {
                // A flattened path holds only move, line and close segments; a close carries no
                // point, so the first vertex is not repeated.
                if (iterator.currentSegment(coordinates) != PathIterator.SEG_CLOSE) {
                    vertices.add(new double[] { coordinates[0], coordinates[1] });
                }
            }
            writer.writeInt(vertices.size());
            for (double[] vertex : vertices) {
                writeDoubles(writer, vertex[0], vertex[1]);
            }
        }

        // Base et voile
        Line2D base = wall.getWallType().getAutomaticallyDeterminedBaseLine(wall);
        ReadOnlyWallInfo wallInfo = situation.getWallInfoForWall(wall);
        // Each base coordinate falls back to the automatic base unless it is manual and entered:
        // with only X1 entered, the other three come from the automatic base.
        boolean manual = wallInfo != null && wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE;
        writeDoubles(writer, manual && wallInfo.isBasePoint1XEntered() ? wallInfo.getBasePoint1X() : base.getX1(),
                manual && wallInfo.isBasePoint1YEntered() ? wallInfo.getBasePoint1Y() : base.getY1(),
                manual && wallInfo.isBasePoint2XEntered() ? wallInfo.getBasePoint2X() : base.getX2(),
                manual && wallInfo.isBasePoint2YEntered() ? wallInfo.getBasePoint2Y() : base.getY2());
        // Coordinates of all rings in sequence, each ring ending on its own first point.
        Coordinate[] outline = wallGeometry.getCoordinates();
        double topY = Double.NEGATIVE_INFINITY, topX = 0;
        int topCount = 0;
        Coordinate ringStart = null;
        for (Coordinate coordinate : outline) {
            // Chaque anneau se referme sur son premier sommet, compté une seule fois
            if (ringStart == null) {
                ringStart = coordinate;
            } else if (coordinate.equals2D(ringStart)) {
                ringStart = null;
                continue;
            }
            // A higher level, beyond the tolerance, restarts the sum.
            if (coordinate.y > topY + TOLERANCE) {
                topY = coordinate.y;
                topX = 0;
                topCount = 0;
            }
            // Top vertices at (2, 5) and (3, 5) give an abscissa of 2.5.
            if (Math.abs(coordinate.y - topY) <= TOLERANCE) {
                topX += coordinate.x;
                topCount++;
            }
        }
        // With no coordinate at all, 0/0 writes NaN.
        writer.writeDouble(topX / topCount);

        // Plans fictifs de poussée et de butée
        Geometry wallOutline = wallGeometry.getBoundary();
        writer.writeInt(situation.isDiagramSmoothed() ? 1 : 0);
        // The active (upstream) side is always written as taken into account.
        writeSide(writer, true, situation.getWallActiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION,
                situation.isWallActiveEarthPressureCohesionNeutralized(), SegmentUtils.getJTSCoordinatesFrom(wall.getWallType().getActiveEarthPressureFictitiousPlane(wall, situation,
                new WallSoilInfoBuilder(wall, project, stage, situation, WallSide.UPSTREAM).build())), wallOutline,
                situation.getWallActiveEarthPressureSoilWallInterfaceInclinationFactor(), situation.getWallActiveEarthPressureSoilSoilInterfaceInclinationFactor(),
                situation.getWallActiveEarthPressureMaximalStep());
        // The passive side's plane and settings are written even when it is disabled.
        writeSide(writer, situation.isWallPassiveEarthPressureEnabled(),
                situation.getWallPassiveEarthPressureDeterminationType() == EarthPressureDeterminationType.DIRECT_CALCULATION,
                situation.isWallPassiveEarthPressureCohesionNeutralized(), SegmentUtils.getJTSCoordinatesFrom(wall.getWallType()
                .getPassiveEarthPressureFictitiousPlane(wall, situation, new WallSoilInfoBuilder(wall, project, stage, situation, WallSide.DOWNSTREAM).build())),
                wallOutline, situation.getWallPassiveEarthPressureSoilWallInterfaceInclinationFactor(),
                situation.getWallPassiveEarthPressureSoilSoilInterfaceInclinationFactor(), situation.getWallPassiveEarthPressureMaximalStep());

        // Actions extérieures
        Sequence<CompiledLoad> compiledLoads = new GeometryCorrectedProject(project, stage).getCompiledLoads();
        writer.writeInt(situation.getWallActions().size());
        for (WallAction action : situation.getWallActions()) {
            List2<CompiledLoad> loads = new SmartList<>();
            boolean enabled = action.isEnabled();
            for (CompiledLoad load : compiledLoads) {
                if (action.getLoad().equals(load.getSignature()) || (load.getGroup() != null && action.getLoad().equals(load.getGroup().getSignature()))) {
                    loads.add(load);
                    // One disabled matched load in the stage is enough to leave the whole action
                    // out.
                    enabled &= stage.isLoadEnabled(load.getGroup() == null ? load.getSignature() : load.getGroup().getSignature());
                }
            }
            writer.writeInt(action.getIdentifier());
            writer.writeInt(action.getActionNature() == ActionNature.PERMANENT ? 0 : 1);
            // An action that matches no load is written as not taken into account.
            writer.writeInt(enabled && !loads.isEmpty() ? 1 : 0);
            writeDoubles(writer, action.getCoefficient(ActionCharacter.UNFAVORABLE), action.getCoefficient(ActionCharacter.FAVORABLE));
            writer.writeInt(loads.size());
            for (CompiledLoad load : loads) {
                ProjectEncoder.writeLoad(writer, stage, load, true);
            }
        }

        // Coefficients des actions propres au mur
        for (WallCombination.Gamma gamma : WallCombination.Gamma.values()) {
            writeDoubles(writer, situation.getWallLocalActionCoefficient(gamma, ActionCharacter.UNFAVORABLE),
                    situation.getWallLocalActionCoefficient(gamma, ActionCharacter.FAVORABLE));
        }

        // Diagrammes de poussée et de butée
        List2<WallAction> actions = new SmartList<>();
        // Null comes first and stands for earth alone, written with identifier -1.
        actions.add(null);
        actions.addAll(situation.getWallActions());
        int count = 0;
        // Same order and same emptiness test as the writing loop, so the count matches the
        // diagrams that follow.
        for (int side = 0; side < 2; side++) {
            for (WallAction action : actions) {
                count += getDiagram(side, action).getLegCount() > 0 ? 1 : 0;
            }
        }
        writer.writeInt(count);
        for (int side = 0; side < 2; side++) {
            for (WallAction action : actions) {
                ReadOnlyWallEarthPressureDiagram diagram = getDiagram(side, action);
                if (diagram.getLegCount() > 0) {
                    writer.writeInt(side);
                    writer.writeInt(action == null ? -1 : action.getIdentifier());
                    writer.writeInt(diagram.getLegCount());
                    for (int i = 0; i < diagram.getLegCount(); i++) {
                        writeDoubles(writer, diagram.getTopPoint(i).getX(), diagram.getTopPoint(i).getY(), diagram.getTopQ(i),
                                diagram.getBottomPoint(i).getX(), diagram.getBottomPoint(i).getY(), diagram.getBottomQ(i), diagram.getInclination(i));
                    }
                }
            }
        }
        writer.writeInt(WALL_MARK);
    }

    /** Le diagramme de poussée (côté 0) ou de butée (côté 1) d'une action, ou des terres seules (action null). */
    private ReadOnlyWallEarthPressureDiagram getDiagram(int side, WallAction action) {
        return side == 0 ? situation.getWallActiveEarthPressureDiagramForAction(action) : situation.getWallPassiveEarthPressureDiagramForAction(action);
    }

    /** Écrit un côté du mur : plan fictif (de bas en haut), nature de ses tronçons et paramètres de ses pressions. */
    private static void writeSide(BinaryWriter writer, boolean enabled, boolean direct, boolean cohesionNeutralized, Sequence<Coordinate> plane,
            Geometry wallOutline, double wallFactor, double soilFactor, double maximalStep) throws IOException {
        // The plane is written even when the side is disabled.
        writer.writeInt(enabled ? 1 : 0);
        writer.writeInt(direct ? 1 : 0);
        writer.writeInt(cohesionNeutralized ? 1 : 0);
        writer.writeInt(plane.size());
        for (Coordinate coordinate : plane) {
            writeDoubles(writer, coordinate.x, coordinate.y);
        }
        // Writes one flag per section between consecutive vertices, so size - 1 flags, and none
        // for fewer than two vertices.
        for (int i = 1; i < plane.size(); i++) {
            // A section runs along the wall when its midpoint lies within the tolerance of the
            // outline.
            Coordinate middle = new Coordinate((plane.get(i - 1).x + plane.get(i).x) / 2, (plane.get(i - 1).y + plane.get(i).y) / 2);
            writer.writeInt(wallOutline.distance(ProjectUtils.GEOMETRY_FACTORY.createPoint(middle)) <= TOLERANCE ? 1 : 0);
        }
        writeDoubles(writer, wallFactor, soilFactor, maximalStep);
    }

    /**
     * Writes the values in argument order.
     */
    private static void writeDoubles(BinaryWriter writer, double... values) throws IOException {
        for (double value : values) {
            writer.writeDouble(value);
        }
    }
}
