package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.Arrays;
import java.util.Comparator;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LinearRing;

import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Outils sur les polygones : mise en ordre des contours, aires, comparaisons faites par la polygonation,
 * passage vers JTS.
 */
public final class PolygonUtils {

    /** Ordre des polygones par aire croissante. */
    public static final Comparator<ReadOnlyPolygon> SURFACE_COMPARATOR = Comparator.comparingDouble(ReadOnlyPolygon::getSurface);

    /** Part de l'aire en deçà de laquelle deux surfaces sont tenues pour égales par la polygonation. */
    private static final double RELATIVE_AREA_TOLERANCE = 1e-6;

    /** Aire en deçà de laquelle une surface est tenue pour vide. */
    private static final double ABSOLUTE_AREA_TOLERANCE = 1e-9;

    private PolygonUtils() {
    }

    /**
     * Chaîne des segments formant un contour fermé. Le contour commence par le segment dont le milieu est le plus à
     * gauche (puis le plus bas) et suit les extrémités communes ; un même contour donne donc toujours la même suite,
     * au sens de parcours près. Les segments qui ne se chaînent pas sont mis à la fin, dans leur ordre.
     * @param segments segments du contour, dans un ordre quelconque
     * @return segments chaînés
     */
    public static Sequence<Segment> sortSegments(Sequence<Segment> segments) {
        List2<Segment> remaining = new SmartList<>(segments);
        List2<Segment> sorted = new SmartList<>();
        if (remaining.isEmpty()) {
            return sorted;
        }
        // The sum of the two x values is twice the midpoint x, which is enough for comparing. Ties
        // go to the lower midpoint. get() cannot fail because the list is not empty here.
        Segment first = remaining.stream().min(Comparator.comparingDouble((Segment s) -> s.getPoint1().getX() + s.getPoint2().getX())
                .thenComparingDouble(s -> s.getPoint1().getY() + s.getPoint2().getY())).get();
        remaining.remove(first);
        sorted.add(first);
        // Chaining starts from point 2 of the first segment, so the direction of travel depends on
        // how that segment is stored.
        Point end = first.getPoint2();
        while (!remaining.isEmpty()) {
            Segment next = null;
            // The first match in the remaining order wins. Where more than two segments share a
            // point, the choice follows the input order.
            for (Segment segment : remaining) {
                if (segment.getPoint1().equals(end) || segment.getPoint2().equals(end)) {
                    next = segment;
                    break;
                }
            }
            // No remaining segment touches the current end, so the contour is open. The leftovers
            // are appended unchanged.
            if (next == null) {
                sorted.addAll(remaining);
                break;
            }
            remaining.remove(next);
            sorted.add(next);
            // Moves to the far end, where the next search starts.
            end = next.getOtherPoint(end);
        }
        return sorted;
    }

    /**
     * Indique si le contour d'un polygone est fait des segments donnés, dans le même ordre.
     * @param polygon polygone
     * @param segments segments attendus
     * @return vrai si le contour a les mêmes segments dans le même ordre
     */
    public static boolean arePolygonBoundsEqualTo(ReadOnlyPolygon polygon, Segment[] segments) {
        // Order and start matter: the same segments starting elsewhere or run in the other
        // direction compare unequal.
        return Arrays.equals(polygon.getSegments().toArray(new Segment[0]), segments);
    }

    /**
     * Donne le premier numéro libre pour un nouveau polygone.
     * @param count numéro à dépasser (nombre de polygones déjà numérotés)
     * @param project projet dont les polygones ont déjà un numéro
     * @return plus petit numéro supérieur à count qu'aucun polygone du projet ne porte
     */
    public static int getNextValidNumber(int count, PolygonizableProject project) {
        int number = count + 1;
        while (isNumberUsed(number, project)) {
            number++;
        }
        return number;
    }

    private static boolean isNumberUsed(int number, PolygonizableProject project) {
        String name = String.valueOf(number);
        for (ReadOnlyPolygon polygon : project.getPolygons()) {
            // Numbers are compared as names, so a polygon named "07" does not block number 7.
            if (name.equals(polygon.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Indique si deux surfaces sont égales pour la polygonation : leur différence symétrique est négligeable
     * devant la plus grande.
     * @param area1 première surface
     * @param area2 seconde surface
     * @return vrai si les surfaces se confondent
     */
    public static boolean areApproximatelyEqualForPolygonization(SecureArea area1, SecureArea area2) {
        SecureArea difference = new SecureArea(area1);
        difference.exclusiveOr(area2);
        // The tolerance scales with the larger surface. For 100 m², up to 1e-4 m² of symmetric
        // difference still counts as equal.
        return getSurface(difference) <= tolerance(Math.max(getSurface(area1), getSurface(area2)));
    }

    /**
     * Indique si un polygone est une partie d'un autre : il est couvert par lui, à la tolérance de la polygonation près.
     * @param polygon polygone englobant
     * @param part polygone dont on teste l'inclusion
     * @return vrai si part est couvert par polygon
     */
    public static boolean isPolygonPartOf(ReadOnlyPolygon polygon, ReadOnlyPolygon part) {
        SecureArea partArea = part.getPolygonArea();
        double partSurface = getSurface(partArea);
        // An empty or near-empty part is never counted as part of another polygon, since it would
        // pass the inclusion test trivially.
        if (partSurface <= ABSOLUTE_AREA_TOLERANCE) {
            return false;
        }
        // What remains after removing the enclosing polygon is the piece of part lying outside it.
        partArea.subtract(polygon.getPolygonArea());
        return getSurface(partArea) <= tolerance(partSurface);
    }

    private static double tolerance(double surface) {
        // Relative tolerance with an absolute floor. For surfaces under 1e-3, the 1e-9 floor
        // applies.
        return Math.max(ABSOLUTE_AREA_TOLERANCE, RELATIVE_AREA_TOLERANCE * surface);
    }

    /**
     * Donne l'aire d'une forme (les trous, parcourus en sens inverse, sont déduits).
     * @param shape forme faite de contours fermés
     * @return aire
     */
    static double getSurface(Shape shape) {
        double surface = 0.0;
        for (Sequence<double[]> ring : getRings(shape)) {
            surface += getSignedSurface(ring);
        }
        // Signed areas are summed so that holes run in reverse cancel out. The absolute value
        // makes the result independent of the outer ring's direction.
        return Math.abs(surface);
    }

    /** Aire orientée d'un contour (positive dans le sens trigonométrique). */
    static double getSignedSurface(Sequence<double[]> ring) {
        double surface = 0.0;
        for (int i = 0; i < ring.size(); i++) {
            double[] a = ring.get(i);
            double[] b = ring.get((i + 1) % ring.size());
            // Shoelace formula; the modulo closes the ring back to the first vertex. Example: a
            // unit square run counterclockwise gives +1.
            surface += a[0] * b[1] - b[0] * a[1];
        }
        return surface / 2.0;
    }

    /** Contours fermés d'une forme, chacun comme la suite de ses sommets (sans répéter le premier). */
    private static Sequence<Sequence<double[]>> getRings(Shape shape) {
        List2<Sequence<double[]>> rings = new SmartList<>();
        List2<double[]> ring = new SmartList<>();
        double[] values = new double[6];
        // A flatness of 1e-3 turns curves into straight pieces, so the shoelace sum applies to
        // every shape.
        for (PathIterator iterator = shape.getPathIterator(null, 1e-3); !iterator.isDone(); iterator.next()) {
            int type = iterator.currentSegment(values);
            // MOVETO or CLOSE ends the current ring. An empty or too-short ring is dropped by
            // addRing.
            if (type == PathIterator.SEG_MOVETO || type == PathIterator.SEG_CLOSE) {
                addRing(rings, ring);
                ring = new SmartList<>();
            }
            // Consecutive duplicate vertices are skipped to avoid zero-length edges. CLOSE carries
            // no coordinate to add.
            if (type != PathIterator.SEG_CLOSE && (ring.isEmpty() || ring.getLast()[0] != values[0] || ring.getLast()[1] != values[1])) {
                ring.add(new double[] {values[0], values[1]});
            }
        }
        // Adds a last ring that was never explicitly closed.
        addRing(rings, ring);
        return rings;
    }

    /** Ajoute un contour (privé d'une répétition finale du premier sommet) s'il a au moins trois sommets. */
    private static void addRing(List2<Sequence<double[]>> rings, List2<double[]> ring) {
        // An explicit closing vertex is removed, because both the shoelace sum and
        // createLinearRing close the ring themselves.
        if (ring.size() > 1 && ring.getFirst()[0] == ring.getLast()[0] && ring.getFirst()[1] == ring.getLast()[1]) {
            ring.remove(ring.size() - 1);
        }
        // Fewer than three distinct vertices enclose no area.
        if (ring.size() >= 3) {
            rings.add(ring);
        }
    }

    /**
     * Donne les contours d'une surface en anneaux JTS, le plus grand d'abord (le contour extérieur, suivi des trous).
     * @param area surface
     * @return anneaux, ou null si la surface n'a aucun contour utilisable
     */
    public static LinearRing[] getLinearRingsFrom(Area area) {
        List2<Sequence<double[]>> rings = new SmartList<>(getRings(area));
        if (rings.isEmpty()) {
            return null;
        }
        // Rings are ordered by decreasing absolute area, so the outer contour comes before the
        // holes.
        rings.sort(Comparator.comparingDouble((Sequence<double[]> ring) -> -Math.abs(getSignedSurface(ring))));
        try {
            LinearRing[] linearRings = new LinearRing[rings.size()];
            for (int i = 0; i < linearRings.length; i++) {
                linearRings[i] = createLinearRing(rings.get(i));
            }
            return linearRings;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Donne le polygone JTS équivalent à un polygone de la géométrie, avec ses trous.
     * @param polygon polygone
     * @return polygone JTS
     */
    public static Geometry getJTSGeometryFrom(ReadOnlyPolygon polygon) {
        LinearRing shell = createLinearRing(getRingVertices(polygon.getSegments()));
        LinearRing[] holes = new LinearRing[polygon.getInnerSegments().size()];
        for (int i = 0; i < holes.length; i++) {
            holes[i] = createLinearRing(getRingVertices(polygon.getInnerSegments().get(i)));
        }
        return ProjectUtils.GEOMETRY_FACTORY.createPolygon(shell, holes);
    }

    /**
     * Donne le tracé fermé passant par les sommets d'un contour.
     * @param segments segments chaînés du contour
     * @return tracé fermé
     */
    static Path2D getRingPath(Sequence<Segment> segments) {
        Path2D path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        for (double[] vertex : getRingVertices(segments)) {
            // No current point yet means this is the first vertex.
            if (path.getCurrentPoint() == null) {
                path.moveTo(vertex[0], vertex[1]);
            } else {
                path.lineTo(vertex[0], vertex[1]);
            }
        }
        path.closePath();
        return path;
    }

    /** Sommets successifs d'un contour de segments chaînés (sans répéter le premier). */
    private static Sequence<double[]> getRingVertices(Sequence<Segment> segments) {
        List2<double[]> vertices = new SmartList<>();
        if (segments.isEmpty()) {
            return vertices;
        }
        Segment first = segments.getFirst();
        Point current;
        // The start is chosen so the walk heads toward the second segment. If point 1 of the first
        // segment is shared with the second segment, the walk starts from point 2.
        if (segments.size() > 1 && (first.getPoint1().equals(segments.get(1).getPoint1()) || first.getPoint1().equals(segments.get(1).getPoint2()))) {
            current = first.getPoint2();
        } else {
            current = first.getPoint1();
        }
        for (Segment segment : segments) {
            vertices.add(new double[] {current.getX(), current.getY()});
            Point other = segment.getOtherPoint(current);
            // When getOtherPoint gives null, the walk continues from the segment's point 2.
            current = other != null ? other : segment.getPoint2();
        }
        return vertices;
    }

    private static LinearRing createLinearRing(Sequence<double[]> ring) {
        // One extra slot, because a JTS ring must end with a repeat of its first coordinate.
        Coordinate[] coordinates = new Coordinate[ring.size() + 1];
        for (int i = 0; i < ring.size(); i++) {
            coordinates[i] = new Coordinate(ring.get(i)[0], ring.get(i)[1]);
        }
        // The closing point is a new Coordinate equal to the first, not the same object.
        coordinates[ring.size()] = new Coordinate(coordinates[0]);
        return ProjectUtils.GEOMETRY_FACTORY.createLinearRing(coordinates);
    }
}
