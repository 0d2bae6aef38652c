package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Tests des règles de la géométrie : distance d'un point à un segment, intersection de segments, contenu d'un
 * polygone, enveloppe automatique d'un talus.
 */
class GeometryTest {

    /** Géométrie d'un projet réduit à ses points, segments et polygones, entre les abscisses 0 et 30. */
    private static final class Geometry {
        private final List2<Point> points = new SmartList<>();
        private final List2<Segment> segments = new SmartList<>();
        private final List2<Polygon> polygons = new SmartList<>();
        private final Project project = (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[] {Project.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getPoints": case "getPointsAsOriginalList": return points;
                        case "getSegments": case "getSegmentsAsOriginalList": return segments;
                        case "getPolygons": case "getPolygonsAsOriginalList": return polygons;
                        case "getXMin": return 0.0;
                        case "getXMax": return 30.0;
                        case "getModificationCounter": return 0L;
                        case "hashCode": return System.identityHashCode(proxy);
                        case "equals": return proxy == args[0];
                        default: return null;
                    }
                });

        private Point point(double x, double y) {
            Point point = new StandardPoint(project, String.valueOf(points.size() + 1), x, y);
            points.add(point);
            return point;
        }

        private Segment segment(Point point1, Point point2) {
            Segment segment = new StandardSegment(project, String.valueOf(segments.size() + 1), point1, point2);
            segments.add(segment);
            return segment;
        }

        private Polygon polygon(Segment... bounds) {
            Polygon polygon = new StandardPolygon(project, polygons.size() + 1, new SmartList<>(bounds), new SmartList<>());
            polygons.add(polygon);
            return polygon;
        }
    }

    @Test
    void pointDistanceToSegmentIsMeasuredToTheSegmentNotToItsLine() {
        Geometry geometry = new Geometry();
        Segment horizontal = geometry.segment(geometry.point(0, 0), geometry.point(10, 0));
        Segment shortOne = geometry.segment(geometry.point(28, 3), geometry.point(32, 3));
        assertTrue(horizontal.isPointOnSegment(new Point2D.Double(5, 0.0005)));
        assertFalse(horizontal.isPointOnSegment(new Point2D.Double(5, 0.01)));
        assertFalse(horizontal.isPointOnEdge(new Point2D.Double(12, 0)));
        assertEquals(new Point2D.Double(10, 0), SegmentUtils.getNearestPointOnSegment(new Point2D.Double(0, 0), new Point2D.Double(10, 0), new Point2D.Double(13, 4)));
        assertEquals(new Point2D.Double(4, 0), SegmentUtils.getNearestPointOnSegment(new Point2D.Double(0, 0), new Point2D.Double(10, 0), new Point2D.Double(4, 3)));
        List2<Segment> sorted = new SmartList<>(horizontal, shortOne);
        sorted.sort(new EdgeDistanceComparator(new Point2D.Double(30, 0.5)));
        assertEquals(Arrays.asList(shortOne, horizontal), sorted);
    }

    @Test
    void segmentsIntersectOnlyWithinTheirBounds() {
        assertEquals(new Point2D.Double(5, 5), SegmentUtils.getIntersectionPoint(0, 0, 10, 10, 0, 10, 10, 0));
        assertEquals(new Point2D.Double(5, 5), SegmentUtils.getIntersectionPoint(0, 0, 5, 5, 5, 5, 10, 0));
        assertNull(SegmentUtils.getIntersectionPoint(0, 0, 1, 1, 0, 10, 10, 0));
        assertNull(SegmentUtils.getIntersectionPoint(0, 0, 10, 0, 0, 1, 10, 1));
    }

    @Test
    void polygonCoversItsInteriorButNotItsHoles() {
        Geometry geometry = new Geometry();
        Point a = geometry.point(0, 0), b = geometry.point(10, 0), c = geometry.point(10, 10), d = geometry.point(0, 10);
        Point e = geometry.point(4, 4), f = geometry.point(6, 4), g = geometry.point(6, 6), h = geometry.point(4, 6);
        Segment ab = geometry.segment(a, b), bc = geometry.segment(b, c), cd = geometry.segment(c, d), da = geometry.segment(d, a);
        List2<Segment> hole = new SmartList<>(geometry.segment(e, f), geometry.segment(g, h), geometry.segment(f, g), geometry.segment(h, e));
        StandardPolygon holed = new StandardPolygon(geometry.project, 1, new SmartList<>(cd, ab, da, bc), new SmartList<Sequence<Segment>>(hole));
        SecureArea area = holed.getPolygonArea();
        assertTrue(area.contains(2, 2));
        assertFalse(area.contains(5, 5));
        assertFalse(area.contains(11, 5));
        assertEquals(96.0, holed.getSurface(), 1e-9);

        StandardPolygon square = new StandardPolygon(geometry.project, 2, new SmartList<>(ab, bc, cd, da), new SmartList<>());
        StandardPolygon inner = new StandardPolygon(geometry.project, 3, hole, new SmartList<>());
        assertTrue(PolygonUtils.isPolygonPartOf(square, inner));
        assertFalse(PolygonUtils.isPolygonPartOf(inner, square));
        assertFalse(PolygonUtils.isPolygonPartOf(holed, inner));
        assertEquals(square, new StandardPolygon(geometry.project, 4, new SmartList<>(da, cd, bc, ab), new SmartList<>()));
    }

    @Test
    void automaticEnvelopeFollowsTheTopOfTheActiveSoil() {
        // talus : plateau à 10, pente jusqu'à 4, pied à 4 ; couche supérieure ABCE, couche inférieure ECDGF
        Geometry geometry = new Geometry();
        Point a = geometry.point(0, 10), b = geometry.point(10, 10), c = geometry.point(20, 4), d = geometry.point(30, 4);
        Point e = geometry.point(0, 4), f = geometry.point(0, 0), g = geometry.point(30, 0);
        Segment ab = geometry.segment(a, b), bc = geometry.segment(b, c), cd = geometry.segment(c, d), ce = geometry.segment(c, e);
        Segment ea = geometry.segment(e, a), ef = geometry.segment(e, f), fg = geometry.segment(f, g), gd = geometry.segment(g, d);
        Polygon upper = geometry.polygon(ab, bc, ce, ea);
        geometry.polygon(ce, cd, gd, fg, ef);

        AutomaticEnvelope<Segment, Point> slope = new EnvelopeGenerator(geometry.project).getSlopeEnvelope(null);
        assertArrayEquals(new Segment[] {ab, bc, cd}, slope.getEnvelopeEdges());
        assertEquals(Arrays.asList(a, b, c, d), slope.getEnvelopeVertices().stream().toList());
        double middleOfSlope = 10 + Math.hypot(10, 6) / 2;
        assertEquals(middleOfSlope, slope.getAbsoluteLocationOfPointInEnvelope(new Point2D.Double(15, 7)), 1e-9);
        assertEquals(15, slope.getPointAtAbsoluteLocationInEnvelope(middleOfSlope).getX(), 1e-9);
        assertFalse(slope.isPointInEnvelope(new Point2D.Double(15, 4)));

        ReadOnlyStage excavation = (ReadOnlyStage) Proxy.newProxyInstance(ReadOnlyStage.class.getClassLoader(), new Class<?>[] {ReadOnlyStage.class},
                (proxy, method, args) -> "isPolygonEnabled".equals(method.getName()) ? args[0] != upper : null);
        assertEquals(Arrays.asList(e, c, d), new EnvelopeGenerator(geometry.project).getSlopeEnvelope(excavation).getEnvelopeVertices().stream().toList());
        assertArrayEquals(new Segment[] {fg}, new EnvelopeGenerator(geometry.project).getSubstratumEnvelope().getEnvelopeEdges());
    }
}
