package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Tools;

/**
 * Outils sur les points de la géométrie.
 */
public final class PointUtils {

    private PointUtils() {
    }

    /**
     * Donne l'angle du vecteur allant d'un sommet à un autre.
     * @param from origine
     * @param to extrémité
     * @return angle en radians, dans [0, 2π[
     */
    public static double getAbsoluteAngle(Vertex from, Vertex to) {
        // Both vertices are copied into Point2D only to reuse Tools.getAbsoluteAngle. The angle is
        // that of the vector from "from" to "to", in [0, 2π[.
        return Tools.getAbsoluteAngle(new Point2D.Double(from.getX(), from.getY()), new Point2D.Double(to.getX(), to.getY()));
    }

    /**
     * Donne l'angle du vecteur allant d'un point à un sommet.
     * @param from origine
     * @param to extrémité
     * @return angle en radians, dans [0, 2π[
     */
    public static double getAbsoluteAngle(Point2D from, Vertex to) {
        return Tools.getAbsoluteAngle(from, new Point2D.Double(to.getX(), to.getY()));
    }

    /**
     * Donne l'angle du vecteur allant d'un sommet à un point.
     * @param from origine
     * @param to extrémité
     * @return angle en radians, dans [0, 2π[
     */
    public static double getAbsoluteAngle(Vertex from, Point2D to) {
        return Tools.getAbsoluteAngle(new Point2D.Double(from.getX(), from.getY()), to);
    }

    /**
     * Donne les segments du projet dont une extrémité est le point donné.
     * @param point point
     * @param project projet
     * @return segments liés au point, dans l'ordre du projet
     */
    static Segment[] getLinkedSegments(Point point, ReadOnlyProject project) {
        // Each segment is tested against both ends, so a segment is listed once even if the point
        // is at both ends. The project's segment order is kept.
        return project.getSegmentsAsOriginalList().stream()
                .filter(segment -> point.equals(segment.getPoint1()) || point.equals(segment.getPoint2())).toArray(Segment[]::new);
    }
}
