/*
 * Builds a copy of a project for one stage in which each enabled wall's shapes are cut into the
 * soil polygons. The outlines of every project polygon and of the shapes of walls enabled in that
 * stage are noded together and polygonized with JTS. Each resulting face is tested at an interior
 * point. It becomes a wall polygon if a wall shape contains that point, a piece of the containing
 * source polygon otherwise, or is dropped when neither contains it. Points and segments are
 * rebuilt and shared between adjacent faces through ring and point. A dynamic proxy over the
 * original stage answers the enablement and soil layer queries for the new polygons, and the
 * point, segment and polygon accessors serve the rebuilt lists.
 */
package evrilio.talren.kernel;

import java.awt.Shape;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.locationtech.jts.awt.ShapeReader;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.operation.polygonize.Polygonizer;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.StandardPolygon;
import evrilio.talren.business.StandardSegment;

/**
 * Projet vu dans une phase avec ses murs aplatis en polygones : les contours des polygones du projet et des formes
 * des murs actifs de la phase sont recoupés en une géométrie plane ; chaque face est un polygone de mur (dans une
 * forme de mur) ou un morceau du polygone de sol d'origine qui la contient (même couche, même activation). La phase
 * de ce projet est une vue de la phase d'origine qui répond pour les nouveaux polygones.
 */
public class WallFlattenedProject extends GeometryCorrectedProject {

    /** Écart des coordonnées en deçà duquel deux sommets sont confondus. */
    private static final double TOLERANCE = 1e-7;

    /**
     * One shared JTS factory builds every geometry here, with its default floating precision
     * model.
     */
    private static final GeometryFactory FACTORY = new GeometryFactory();

    /** Le projet d'origine. */
    private final Project original;

    /** Le rang de la phase. */
    private final int stageIndex;

    /** La vue de la phase. */
    private final Stage stageView;

    /**
     * Rebuilt points, segments and polygons in creation order; each new id is the list size plus
     * one at creation, so the first point gets "1" and list index 0.
     */
    private final List2<Point> points = new SmartList<>();
    private final List2<Segment> segments = new SmartList<>();
    private final List2<Polygon> polygons = new SmartList<>();

    /** Les polygones de mur et leur mur. */
    private final Map<ReadOnlyPolygon, ReadOnlyWall> wallMap = new HashMap<>();

    /** Les polygones de sol et leur polygone d'origine. */
    private final Map<ReadOnlyPolygon, ReadOnlyPolygon> origins = new HashMap<>();

    /**
     * Aplatit les murs d'une phase.
     * @param project le projet
     * @param stage la phase
     */
    public WallFlattenedProject(ReadOnlyProject project, ReadOnlyStage stage) {
        // The super constructor receives the stage at the position of the given stage in the
        // project's list. That position is computed again just below because instance fields
        // cannot be assigned before super returns.
        super(project.getProject(), project.getStage(project.getStages().indexOf2(stage)));
        original = project.getProject();
        stageIndex = project.getStages().indexOf2(stage);
        Stage originalStage = project.getStage(stageIndex);
        // Contours recoupés
        List2<Geometry> walls = new SmartList<>();
        // Parallel to walls: entry i is the wall that owns the shape walls[i], so a wall with
        // several shapes appears once per shape.
        List2<ReadOnlyWall> wallOwners = new SmartList<>();
        List2<Geometry> lines = new SmartList<>();
        for (ReadOnlyWall wall : project.getWallsAsOriginalList()) {
            // Only walls enabled in this stage add lines, so a disabled wall leaves the soil
            // polygons uncut.
            if (originalStage.isWallEnabled(wall)) {
                for (Shape shape : wall.getWallType().getShapes(wall)) {
                    // A flatness of 0.01 turns curves into line segments. buffer(0) is the usual
                    // JTS way to turn a possibly self-touching outline into a valid area before
                    // its boundary is taken.
                    Geometry geometry = ShapeReader.read(shape.getPathIterator(null, 0.01), FACTORY).buffer(0);
                    walls.add(geometry);
                    wallOwners.add(wall);
                    lines.add(geometry.getBoundary());
                }
            }
        }
        Map<ReadOnlyPolygon, Geometry> areas = new HashMap<>();
        for (ReadOnlyPolygon polygon : project.getPolygonsAsOriginalList()) {
            // Same conversion for each soil polygon; areas keeps each one's area for the
            // containment test on faces below.
            Geometry geometry = ShapeReader.read(polygon.getPolygonArea().getPathIterator(null, 0.01), FACTORY).buffer(0);
            areas.put(polygon, geometry);
            lines.add(geometry.getBoundary());
        }
        Polygonizer polygonizer = new Polygonizer();
        // The union nodes all boundaries, splitting lines wherever they cross. Without it,
        // overlapping outlines would not close into separate faces for the Polygonizer.
        polygonizer.add(FACTORY.buildGeometry(lines).union());
        // Faces : mur, morceau de sol, ou vide
        for (Object face : polygonizer.getPolygons()) {
            org.locationtech.jts.geom.Polygon polygon = (org.locationtech.jts.geom.Polygon) face;
            // Faces with an area of at most 1e-7 are slivers from nearly coincident outlines and
            // are ignored.
            if (polygon.getArea() <= TOLERANCE) {
                continue;
            }
            // getInteriorPoint lies strictly inside the face. Because every outline was noded, a
            // face lies wholly inside or outside each shape, so this one point decides ownership
            // for the whole face.
            org.locationtech.jts.geom.Point inside = polygon.getInteriorPoint();
            ReadOnlyWall owner = null;
            // Wall shapes win over soil polygons. The loop stops as soon as owner is set, so where
            // walls overlap, the first shape in the walls list keeps the face.
            for (int i = 0; i < walls.size() && owner == null; i++) {
                owner = walls.get(i).contains(inside) ? wallOwners.get(i) : null;
            }
            ReadOnlyPolygon origin = null;
            if (owner == null) {
                // Keeps the first source polygon found whose area contains the point; once origin
                // is set, the ternary leaves it unchanged.
                for (Map.Entry<ReadOnlyPolygon, Geometry> entry : areas.entrySet()) {
                    origin = origin == null && entry.getValue().contains(inside) ? entry.getKey() : origin;
                }
                // A face inside no wall shape and no source polygon is a void between outlines and
                // yields no polygon.
                if (origin == null) {
                    continue;
                }
            }
            List2<Sequence<Segment>> holes = new SmartList<>();
            for (int i = 0; i < polygon.getNumInteriorRing(); i++) {
                holes.add(ring(polygon.getInteriorRingN(i)));
            }
            // The n-th kept face gets id n. Its rings reuse Point and Segment objects already
            // created for neighbouring faces.
            Polygon flattened = new StandardPolygon(original, polygons.size() + 1, ring(polygon.getExteriorRing()), holes);
            polygons.add(flattened);
            // Each new polygon goes into exactly one of the two maps: wall polygons into wallMap,
            // soil pieces into origins.
            if (owner != null) {
                wallMap.put(flattened, owner);
            } else {
                origins.put(flattened, origin);
            }
        }
        // The proxy implements Stage on top of originalStage. It intercepts two methods for the
        // rebuilt polygons and forwards every other call by reflection.
        stageView = (Stage) Proxy.newProxyInstance(Stage.class.getClassLoader(), new Class<?>[] { Stage.class }, (proxy, method, arguments) -> {
            // Wall polygons are always enabled, and a soil piece takes the enablement of its
            // source polygon. A polygon found in neither map is reported disabled. A null argument
            // fails instanceof and is forwarded unchanged.
            if (method.getName().equals("isPolygonEnabled") && arguments[0] instanceof ReadOnlyPolygon) {
                ReadOnlyPolygon origin = origins.get(arguments[0]);
                return wallMap.containsKey(arguments[0]) || (origin != null && originalStage.isPolygonEnabled(origin));
            }
            // Soil pieces get their source polygon's layer in the original stage; wall polygons
            // and unknown polygons get null.
            if (method.getName().equals("getAffectedSoilLayerForPolygon")) {
                ReadOnlyPolygon origin = origins.get(arguments[0]);
                return origin == null ? null : originalStage.getAffectedSoilLayerForPolygon(origin);
            }
            // Rethrowing the cause passes on the original stage's own exception. Otherwise the
            // proxy would wrap the checked InvocationTargetException in an
            // UndeclaredThrowableException.
            try {
                return method.invoke(originalStage, arguments);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /** Les segments d'un contour, créés ou retrouvés. */
    private Sequence<Segment> ring(LineString ring) {
        // Walks consecutive coordinate pairs of a closed ring, whose last coordinate repeats the
        // first, so n coordinates give at most n-1 segments. For example, (0,0),(1,0),(1,1),(0,0)
        // gives three segments. If a neighbouring face later walks (1,0) to (0,0), it reuses the
        // first of those segments.
        List2<Segment> result = new SmartList<>();
        Coordinate[] coordinates = ring.getCoordinates();
        for (int i = 1; i < coordinates.length; i++) {
            Point point1 = point(coordinates[i - 1]), point2 = point(coordinates[i]);
            // Two coordinates merged into one Point within tolerance would give a zero-length
            // segment, so the pair is skipped.
            if (point1 == point2) {
                continue;
            }
            Segment segment = null;
            // Linear scan that matches an existing segment in either direction, comparing Point
            // identity, which point() guarantees for equal coordinates.
            for (Segment existing : segments) {
                if ((existing.getPoint1() == point1 && existing.getPoint2() == point2) || (existing.getPoint1() == point2 && existing.getPoint2() == point1)) {
                    segment = existing;
                }
            }
            if (segment == null) {
                segment = new StandardSegment(original, String.valueOf(segments.size() + 1), point1, point2);
                segments.add(segment);
            }
            result.add(segment);
        }
        return result;
    }

    /** Le point de ces coordonnées, créé ou retrouvé. */
    private Point point(Coordinate coordinate) {
        // Linear scan: coordinates within 1e-7 on both axes share a Point. For example, (1, 2) and
        // (1.00000005, 2) map to the same object. The earliest created match is returned.
        for (Point point : points) {
            if (Math.abs(point.getX() - coordinate.x) < TOLERANCE && Math.abs(point.getY() - coordinate.y) < TOLERANCE) {
                return point;
            }
        }
        Point point = new StandardPoint(original, String.valueOf(points.size() + 1), coordinate.x, coordinate.y);
        points.add(point);
        return point;
    }

    /**
     * Les polygones de mur et leur mur.
     * @return la table des polygones de mur
     */
    public Map<ReadOnlyPolygon, ReadOnlyWall> getWallMap() {
        // Returns the field itself, so callers see the live map.
        return wallMap;
    }

    @Override
    public boolean isWallFlattened() {
        return true;
    }

    @Override
    public double getXMin() {
        return original.getXMin();
    }

    @Override
    public double getXMax() {
        return original.getXMax();
    }

    @Override
    public Stage getStage(int index) {
        // Only the flattened stage's index gets the proxy; every other index comes from super.
        return index == stageIndex ? stageView : super.getStage(index);
    }

    @Override
    public SoilLayer getAffectedSoilLayerForPolygon(ReadOnlyPolygon polygon) {
        // Delegates to the proxy, so soil pieces answer with their source polygon's layer and wall
        // polygons with null.
        return stageView.getAffectedSoilLayerForPolygon(polygon);
    }

    @Override
    public Point getPoint(int index) {
        // Index is the 0-based position in the rebuilt list, while ids count from 1.
        return points.get(index);
    }

    @Override
    public Sequence<Point> getPoints() {
        return points.cloneSequence();
    }

    @Override
    public Sequence<Point> getPointsAsOriginalList() {
        return points;
    }

    @Override
    public int getPointCount() {
        return points.size();
    }

    @Override
    public Segment getSegment(int index) {
        return segments.get(index);
    }

    @Override
    public Sequence<Segment> getSegments() {
        return segments.cloneSequence();
    }

    @Override
    public Sequence<Segment> getSegmentsAsOriginalList() {
        return segments;
    }

    @Override
    public int getSegmentCount() {
        return segments.size();
    }

    @Override
    public Polygon getPolygon(int index) {
        return polygons.get(index);
    }

    @Override
    public Sequence<Polygon> getPolygons() {
        return polygons.cloneSequence();
    }

    @Override
    public Sequence<? extends ReadOnlyPolygon> getPolygonsAsOriginalList() {
        return polygons;
    }

    @Override
    public int getPolygonCount() {
        return polygons.size();
    }
}
