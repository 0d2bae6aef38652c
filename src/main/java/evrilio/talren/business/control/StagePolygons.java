package evrilio.talren.business.control;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.ReadOnlyPolygon;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Stage;

/**
 * voisinage des polygones du projet d'une phase : deux polygones sont voisins s'ils ont un segment commun (contour
 * ou trou)
 */
final class StagePolygons {

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private StagePolygons() {
    }

    /**
     * récupère tous les segments d'un polygone : son contour et ceux de ses trous
     * 
     * @param polygon le polygone
     * @return les segments
     */
    static Sequence<Segment> getAllSegments(ReadOnlyPolygon polygon) {
        // Hole segments are appended to this new list. A polygon lying in another's hole therefore
        // counts as its neighbour.
        List2<Segment> segments = new SmartList<>(polygon.getSegments());
        for (Sequence<Segment> hole : polygon.getInnerSegments()) {
            segments.addAll(hole);
        }
        return segments;
    }

    /**
     * indique si deux polygones distincts ont un segment commun
     * 
     * @param polygon1 le premier polygone
     * @param polygon2 le second polygone
     * @return vrai s'ils sont voisins
     */
    static boolean areNeighbours(ReadOnlyPolygon polygon1, ReadOnlyPolygon polygon2) {
        // A polygon is never its own neighbour. Without this check it would match itself on every
        // segment.
        if (polygon1 == polygon2) {
            return false;
        }
        // These segments are gathered once, not once for each segment of the first polygon.
        Sequence<Segment> segments2 = getAllSegments(polygon2);
        for (Segment segment : getAllSegments(polygon1)) {
            if (segments2.contains(segment)) {
                return true;
            }
        }
        return false;
    }

    /**
     * récupère les polygones admis que l'on atteint, de voisin admis en voisin admis, depuis les polygones de départ
     * 
     * @param stage la phase
     * @param admitted les polygones par lesquels on peut passer
     * @param start les polygones de départ (parmi les admis)
     * @return les polygones atteints, départs compris
     */
    static Set<Polygon> reach(Stage stage, Predicate<Polygon> admitted, Predicate<Polygon> start) {
        // Only admitted polygons can be reached. A start polygon that is not admitted is never
        // returned, so the result can be empty.
        Sequence<Polygon> candidates = select(stage, admitted);
        Set<Polygon> reached = new HashSet<>();
        Deque<Polygon> queue = new ArrayDeque<>();
        // Several polygons may match the start condition. They are all seeded before the
        // breadth-first walk begins.
        for (Polygon polygon : candidates) {
            if (start.test(polygon)) {
                reached.add(polygon);
                queue.add(polygon);
            }
        }
        while (!queue.isEmpty()) {
            Polygon current = queue.poll();
            for (Polygon polygon : candidates) {
                // Marking a polygon as reached when it is queued means it is queued at most once,
                // so the loop ends. Each polygon taken from the queue is tested against every
                // candidate.
                if (!reached.contains(polygon) && areNeighbours(current, polygon)) {
                    reached.add(polygon);
                    queue.add(polygon);
                }
            }
        }
        return reached;
    }

    /**
     * récupère les polygones du projet de la phase qui vérifient une condition
     * 
     * @param stage la phase
     * @param condition la condition
     * @return les polygones, dans l'ordre du projet
     */
    static Sequence<Polygon> select(Stage stage, Predicate<Polygon> condition) {
        List2<Polygon> polygons = new SmartList<>();
        // Project order is kept, and callers rely on it for stable messages.
        for (Polygon polygon : stage.getProject().getPolygons()) {
            if (condition.test(polygon)) {
                polygons.add(polygon);
            }
        }
        return polygons;
    }

    /**
     * écrit les noms des polygones, séparés par des virgules
     * 
     * @param polygons les polygones
     * @return les noms
     */
    static String getNames(Sequence<Polygon> polygons) {
        // An empty sequence gives an empty string.
        return polygons.stream().map(Polygon::getName).collect(Collectors.joining(", ")); //$NON-NLS-1$
    }
}
