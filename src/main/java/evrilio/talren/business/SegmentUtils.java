package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LineString;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Outils sur les segments : distance d'un point à un segment, intersection de deux segments, passage vers JTS.
 */
public final class SegmentUtils {

    private SegmentUtils() {
    }

    /**
     * Indique si un point est sur un segment, à une tolérance près.
     * @param point point à tester
     * @param segment segment
     * @param tolerance distance maximale du point au segment
     * @return vrai si la distance du point au segment ne dépasse pas la tolérance
     */
    public static boolean isPointOnSegment(Point2D point, Line2D segment, double tolerance) {
        // ptSegDist measures to the nearest point within the ends. The tolerance bound is
        // inclusive.
        return segment.ptSegDist(point) <= tolerance;
    }

    /**
     * Donne le point d'un segment le plus proche d'un point.
     * @param point1 première extrémité du segment
     * @param point2 seconde extrémité du segment
     * @param point point dont on cherche le projeté
     * @return projeté du point sur le segment, ramené entre les extrémités
     */
    public static Point2D getNearestPointOnSegment(Point2D point1, Point2D point2, Point2D point) {
        double dx = point2.getX() - point1.getX();
        double dy = point2.getY() - point1.getY();
        double squaredLength = dx * dx + dy * dy;
        // Both ends coincide, so the projection would divide by zero. The first end is the only
        // possible answer.
        if (squaredLength == 0.0) {
            return new Point2D.Double(point1.getX(), point1.getY());
        }
        // The ratio is 0 at point 1 and 1 at point 2, clamped so the result stays between the
        // ends. For example, on (0,0)-(10,0) the point (15,3) gives 1.5, clamped to 1, which is
        // (10,0).
        double ratio = ((point.getX() - point1.getX()) * dx + (point.getY() - point1.getY()) * dy) / squaredLength;
        ratio = Math.max(0.0, Math.min(1.0, ratio));
        return new Point2D.Double(point1.getX() + ratio * dx, point1.getY() + ratio * dy);
    }

    /**
     * Donne le point d'intersection de deux segments [1-2] et [3-4].
     * @param x1 abscisse du point 1
     * @param y1 ordonnée du point 1
     * @param x2 abscisse du point 2
     * @param y2 ordonnée du point 2
     * @param x3 abscisse du point 3
     * @param y3 ordonnée du point 3
     * @param x4 abscisse du point 4
     * @param y4 ordonnée du point 4
     * @return point commun, ou null si les segments ne se coupent pas ou sont parallèles
     */
    public static Point2D getIntersectionPoint(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
        // Zero means parallel or collinear lines. Even overlapping collinear segments return null.
        // The comparison is exact, so nearly parallel lines give large t and u that the range test
        // below rejects.
        double denominator = (x2 - x1) * (y4 - y3) - (y2 - y1) * (x4 - x3);
        if (denominator == 0.0) {
            return null;
        }
        // t is the position along 1-2 and u along 3-4. Both bounds are inclusive, so touching ends
        // count. For example, (0,0)-(2,2) against (0,2)-(2,0) gives a denominator of -8, t = u =
        // 0.5, and the point (1,1).
        double t = ((x3 - x1) * (y4 - y3) - (y3 - y1) * (x4 - x3)) / denominator;
        double u = ((x3 - x1) * (y2 - y1) - (y3 - y1) * (x2 - x1)) / denominator;
        if (t < 0.0 || t > 1.0 || u < 0.0 || u > 1.0) {
            return null;
        }
        return new Point2D.Double(x1 + t * (x2 - x1), y1 + t * (y2 - y1));
    }

    /**
     * Indique si un segment existe dans une phase : il ne borde aucun polygone, ou il borde un polygone actif.
     * @param segment segment
     * @param polygons polygones de la géométrie
     * @param stage phase
     * @return vrai si le segment est visible dans la phase
     */
    static boolean isSegmentInStage(Segment segment, Iterable<? extends ReadOnlyPolygon> polygons, ReadOnlyStage stage) {
        // A segment bordering no polygon counts as present. One bordering only disabled polygons
        // does not. Hole outlines count as bordering.
        boolean bordering = false;
        for (ReadOnlyPolygon polygon : polygons) {
            if (isSegmentOf(segment, polygon, true)) {
                if (stage.isPolygonEnabled(polygon)) {
                    return true;
                }
                bordering = true;
            }
        }
        return !bordering;
    }

    /**
     * Donne les polygones actifs dans une phase que borde un segment.
     * @param segment segment
     * @param polygons polygones de la géométrie
     * @param stage phase
     * @param withHoles vrai pour compter aussi le contour des trous
     * @return polygones bordés par le segment et actifs dans la phase
     */
    static Polygon[] getLinkedEnabledPolygons(Segment segment, Sequence<Polygon> polygons, ReadOnlyStage stage, boolean withHoles) {
        // The result follows the order of the given polygons.
        return polygons.stream().filter(polygon -> isSegmentOf(segment, polygon, withHoles) && stage.isPolygonEnabled(polygon)).toArray(Polygon[]::new);
    }

    /**
     * Indique si un segment borde un polygone.
     * @param segment segment
     * @param polygon polygone
     * @param withHoles vrai pour compter aussi le contour des trous
     * @return vrai si le segment est dans le contour (ou dans celui d'un trou)
     */
    static boolean isSegmentOf(Segment segment, ReadOnlyPolygon polygon, boolean withHoles) {
        // Membership relies on the segments' equals.
        if (polygon.getSegments().contains(segment)) {
            return true;
        }
        if (withHoles) {
            for (Sequence<Segment> hole : polygon.getInnerSegments()) {
                if (hole.contains(segment)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Crée la ligne JTS joignant deux sommets.
     * @param vertex1 origine
     * @param vertex2 extrémité
     * @return ligne à deux points
     */
    public static LineString createLineString(Vertex vertex1, Vertex vertex2) {
        return createLineString(vertex1.getX(), vertex1.getY(), vertex2.getX(), vertex2.getY());
    }

    /**
     * Crée la ligne JTS joignant deux points.
     * @param x1 abscisse de l'origine
     * @param y1 ordonnée de l'origine
     * @param x2 abscisse de l'extrémité
     * @param y2 ordonnée de l'extrémité
     * @return ligne à deux points
     */
    public static LineString createLineString(double x1, double y1, double x2, double y2) {
        return ProjectUtils.GEOMETRY_FACTORY.createLineString(new Coordinate[] {new Coordinate(x1, y1), new Coordinate(x2, y2)});
    }

    /**
     * Donne les points successifs d'un tracé (les courbes sont approchées par des segments).
     * @param path tracé
     * @return coordonnées JTS, dans l'ordre du tracé
     */
    public static Sequence<Coordinate> getJTSCoordinatesFrom(Path2D path) {
        List2<Coordinate> coordinates = new SmartList<>();
        // Six values is the size that currentSegment requires.
        double[] values = new double[6];
        // Flattening with a tolerance of 1e-3 leaves only move and line points. SEG_CLOSE carries
        // no point, so a closed path does not repeat its first point. Several subpaths end up in
        // one sequence.
        for (PathIterator iterator = path.getPathIterator(null, 1e-3); !iterator.isDone(); iterator.next()) {
            if (iterator.currentSegment(values) != PathIterator.SEG_CLOSE) {
                coordinates.add(new Coordinate(values[0], values[1]));
            }
        }
        return coordinates;
    }
}
