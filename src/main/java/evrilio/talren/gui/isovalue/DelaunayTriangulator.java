package evrilio.talren.gui.isovalue;

import java.awt.geom.Point2D;
import java.util.LinkedHashMap;
import java.util.Map;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.mesh.MessageReceiver;

/**
 * Triangulation de Delaunay d'un nuage de points : les triangles rendus ont pour sommets les points mêmes qui ont été
 * insérés (un point inséré deux fois ne compte qu'une fois).
 */
public class DelaunayTriangulator {

    private final MessageReceiver messageReceiver;
    /**
     * Keys compare by x and y only, so two inserted points at the same place share one key;
     * insertion order is kept.
     */
    private final Map<Coordinate, ImmutablePoint> nodes = new LinkedHashMap<>();

    /**
     * @param messageReceiver destinataire des messages d'erreur de la triangulation
     */
    public DelaunayTriangulator(MessageReceiver messageReceiver) {
        this.messageReceiver = messageReceiver;
    }

    /**
     * Ajoute un point à trianguler.
     * @param point le point
     */
    public void insertNode(ImmutablePoint point) {
        // The first point inserted at a given place is kept; later ones at the same place are
        // ignored.
        nodes.putIfAbsent(new Coordinate(point.getX(), point.getY()), point);
    }

    /**
     * Triangule les points insérés.
     * @return les triangles, chacun fait de trois points insérés ; vide s'il n'y a pas de triangle (moins de trois
     *         points, points alignés, échec signalé au destinataire des messages)
     */
    public List2<Point2D[]> computeTriangles() {
        List2<Point2D[]> triangles = new SmartList<>();
        // Fewer than three distinct points cannot form a triangle, so the builder is not called.
        if (nodes.size() < 3) {
            return triangles;
        }
        try {
            DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
            builder.setSites(nodes.keySet());
            Geometry geometry = builder.getTriangles(new GeometryFactory());
            for (int i = 0; i < geometry.getNumGeometries(); i++) {
                Coordinate[] coordinates = geometry.getGeometryN(i).getCoordinates();
                // Each triangle ring is closed, so its fourth coordinate repeats the first and
                // only three are read. The lookup maps each vertex back to its inserted point.
                triangles.add(new Point2D[] { nodes.get(coordinates[0]), nodes.get(coordinates[1]), nodes.get(coordinates[2]) });
            }
        } catch (RuntimeException e) {
            messageReceiver.postMessage(e.toString());
            // Triangles added before the failure are dropped, so the result is either complete or
            // empty.
            triangles.clear();
        }
        return triangles;
    }
}
