package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Comparator;

import org.jfree.data.Range;
import org.locationtech.jts.awt.ShapeReader;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;

import evrilio.common.ImmutablePoint;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Détermine le sol au contact d'un côté d'un mur : le terrain (enveloppe de talus de la phase) hors du mur,
 * de ce côté, à partir du mur, puis le sol sous son premier tronçon.
 */
public class WallSoilInfoBuilder {

    /**
     * Small step used to sample just outside the wall and just below the ground, so the sample
     * lands inside a soil polygon rather than on its edge.
     */
    private static final double OFFSET = 0.01;

    private final ReadOnlyWall wall;
    private final ReadOnlyProject project;
    private final ReadOnlyStage stage;
    private final ReadOnlySituation situation;
    private final WallSide side;

    /**
     * @param wall le mur
     * @param project le projet du mur
     * @param stage la phase
     * @param situation la situation (base manuelle éventuelle du mur)
     * @param side le côté du mur étudié
     */
    public WallSoilInfoBuilder(ReadOnlyWall wall, ReadOnlyProject project, ReadOnlyStage stage, ReadOnlySituation situation, WallSide side) {
        this.wall = wall;
        this.project = project;
        this.stage = stage;
        this.situation = situation;
        this.side = side;
    }

    /** @return les informations de sol de ce côté du mur */
    public WallSoilInfo build() {
        if (wall == null) {
            // Only a null wall gives WALL_POLYGON_NOT_FOUND.
            return new Info(WallSoilInfoState.WALL_POLYGON_NOT_FOUND, new SmartList<>());
        }
        AutomaticEnvelope<Segment, Point> envelope = new EnvelopeGenerator(project).getSlopeEnvelope(stage);
        // A line string needs at least two vertices.
        if (envelope == null || envelope.getEnvelopeVertices().size() < 2) {
            return new Info(WallSoilInfoState.INVALID_ENVELOPE, new SmartList<>());
        }
        Coordinate[] ground = envelope.getEnvelopeVertices().stream().map(v -> new Coordinate(v.getX(), v.getY())).toArray(Coordinate[]::new);
        Sequence<Point2D> soilTop = getSideGround(ground, wall.getWallType().getXRange(wall), getWallGeometry());
        // Fewer than two points means there is no ground outside the wall on this side. The list
        // is still returned, and it may be empty.
        if (soilTop.size() < 2) {
            return new Info(WallSoilInfoState.UPSTREAM_POLYGON_NOT_FOUND, soilTop);
        }
        return new Info(WallSoilInfoState.COMPLETED, soilTop);
    }

    private Geometry getWallGeometry() {
        // Starts from an empty polygon so each shape can be unioned in turn. A wall with no shapes
        // gives an empty geometry.
        Geometry geometry = ProjectUtils.GEOMETRY_FACTORY.createPolygon();
        for (Shape shape : wall.getWallType().getShapes(wall)) {
            // Curves are flattened with a tolerance of 0.001 before the union.
            geometry = geometry.union(ShapeReader.read(shape.getPathIterator(null, 0.001), ProjectUtils.GEOMETRY_FACTORY));
        }
        return geometry;
    }

    /**
     * Donne la partie du terrain hors du mur, du côté étudié, orientée depuis le mur.
     * @param ground les sommets du terrain, de gauche à droite
     * @param xRange l'emprise en abscisse du mur
     * @param wallGeometry la forme du mur
     * @return les sommets, du mur vers l'extérieur (vide s'il n'y a pas de terrain de ce côté)
     */
    Sequence<Point2D> getSideGround(Coordinate[] ground, Range xRange, Geometry wallGeometry) {
        LineString line = ProjectUtils.GEOMETRY_FACTORY.createLineString(ground);
        // This is a copy, so expanding it does not change the line's own envelope.
        Envelope bounds = new Envelope(line.getEnvelopeInternal());
        bounds.expandToInclude(wallGeometry.getEnvelopeInternal());
        boolean upstream = side == WallSide.UPSTREAM;
        double center = xRange.getCentralValue();
        // The box runs from the wall centre to one unit beyond the combined bounds on the studied
        // side, with one unit of margin above and below.
        Geometry box = ProjectUtils.GEOMETRY_FACTORY.toGeometry(new Envelope(upstream ? bounds.getMinX() - 1 : center,
                upstream ? center : bounds.getMaxX() + 1, bounds.getMinY() - 1, bounds.getMaxY() + 1));
        // Taking the wall out of the ground line leaves separate pieces. Intersecting them with
        // the box keeps only the pieces on this side.
        Geometry outside = line.difference(wallGeometry).intersection(box);
        // Distance from the wall centre to the end of a piece nearest the wall. After sorting by
        // x, that is the last point upstream and the first point downstream.
        Comparator<Coordinate[]> nearest = Comparator.comparingDouble(c -> Math.abs(center - (upstream ? c[c.length - 1].x : c[0].x)));
        Coordinate[] piece = null;
        for (int i = 0; i < outside.getNumGeometries(); i++) {
            Coordinate[] coordinates = outside.getGeometryN(i).getCoordinates();
            // After sorting, the first and last coordinates are the leftmost and rightmost, as the
            // comparator expects.
            Arrays.sort(coordinates, Comparator.comparingDouble(c -> c.x));
            // Pieces of a single point are skipped. On a tie, the piece found first is kept.
            if (coordinates.length >= 2 && (piece == null || nearest.compare(coordinates, piece) < 0)) {
                piece = coordinates;
            }
        }
        SmartList<Point2D> points = new SmartList<>();
        if (piece != null) {
            for (int i = 0; i < piece.length; i++) {
                // The upstream side is reversed so the list always starts at the wall.
                Coordinate c = piece[upstream ? piece.length - 1 - i : i];
                points.add(new ImmutablePoint(c.x, c.y));
            }
        }
        return points;
    }

    /** Informations déterminées. */
    private final class Info implements WallSoilInfo {
        private final WallSoilInfoState state;
        private final Sequence<Point2D> soilTop;

        private Info(WallSoilInfoState state, Sequence<Point2D> soilTop) {
            this.state = state;
            this.soilTop = soilTop;
        }

        @Override
        public WallSoilInfoState getState() {
            return state;
        }

        @Override
        public Sequence<Point2D> getSoilTopEnvelope() {
            return soilTop;
        }

        @Override
        public Point2D getSoilTopLevelPoint() {
            return soilTop.getFirst();
        }

        @Override
        public double getSoilTopAngle() {
            if (soilTop.size() < 2) {
                return 0;
            }
            Point2D p0 = soilTop.get(0), p1 = soilTop.get(1);
            // Taking the absolute horizontal distance gives both sides the same sign rule:
            // positive when the ground rises away from the wall. Example: p0 (10, 5) and p1 (8, 6)
            // upstream give atan2(1, 2), about 26.6 degrees.
            return Math.toDegrees(Math.atan2(p1.getY() - p0.getY(), Math.abs(p1.getX() - p0.getX())));
        }

        /** Couche de sol au point donné (polygones activés de la phase), ou null. */
        private ReadOnlySoilLayer getSoilLayerAt(double x, double y) {
            for (ReadOnlyPolygon polygon : project.getPolygons()) {
                // The first enabled polygon in project order that contains the point wins.
                if (stage.isPolygonEnabled(polygon) && polygon.getPolygonArea().contains(x, y)) {
                    return stage.getAffectedSoilLayerForPolygon(polygon);
                }
            }
            return null;
        }

        private double getOutsideX() {
            // Moves OFFSET away from the wall, outward on the studied side.
            return soilTop.get(0).getX() + (side == WallSide.UPSTREAM ? -OFFSET : OFFSET);
        }

        @Override
        public double getSoilFrictionAngle() {
            // The sample is just outside the wall and just below the contact point. If no layer is
            // found there, the angle is 0.
            ReadOnlySoilLayer soilLayer = soilTop.isEmpty() ? null : getSoilLayerAt(getOutsideX(), soilTop.get(0).getY() - OFFSET);
            return soilLayer == null ? 0 : soilLayer.getFrictionAngle();
        }

        @Override
        public boolean isHomogeneousSoil() {
            if (soilTop.isEmpty()) {
                return false;
            }
            // The base is the reference point minus the footer height. A manual base overrides it
            // only when the Y of that side's base point was entered.
            double baseY = wall.getReferencePoint().getY() - wall.getFooterHeight();
            ReadOnlyWallInfo wallInfo = situation == null ? null : situation.getWallInfoForWall(wall);
            if (wallInfo != null && wallInfo.getBaseDeterminationType() == WallBaseDeterminationType.MANUAL_BASE) {
                boolean first = side == WallSide.UPSTREAM;
                if (first ? wallInfo.isBasePoint1YEntered() : wallInfo.isBasePoint2YEntered()) {
                    baseY = first ? wallInfo.getBasePoint1Y() : wallInfo.getBasePoint2Y();
                }
            }
            ReadOnlySoilLayer soilLayer = null;
            int steps = 20;
            for (int i = 0; i <= steps; i++) {
                // Takes 21 samples from OFFSET below the contact point down to OFFSET above the
                // base. Example: top 10, base 4, OFFSET 0.01 give y from 9.99 down to 4.01 in
                // steps of 0.299.
                double y = soilTop.get(0).getY() - OFFSET + (baseY - soilTop.get(0).getY() + 2 * OFFSET) * i / steps;
                ReadOnlySoilLayer layer = getSoilLayerAt(getOutsideX(), y);
                // Samples that fall in no layer are ignored. Only two different layers make the
                // soil heterogeneous.
                if (layer != null && soilLayer != null && layer != soilLayer) {
                    return false;
                }
                soilLayer = layer == null ? soilLayer : layer;
            }
            // Returns false as well when no sample fell in any layer.
            return soilLayer != null;
        }
    }
}
