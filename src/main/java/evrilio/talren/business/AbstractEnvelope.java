package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.lang.reflect.Array;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Base des enveloppes : garde les arêtes dans l'ordre du parcours et en déduit les positions le long de l'enveloppe.
 * Les sous-classes disent par quel sommet le parcours entre dans chaque arête et en sort.
 * @param <E> type des arêtes
 * @param <V> type des sommets
 */
public abstract class AbstractEnvelope<E extends Edge<V>, V extends Vertex> implements Envelope<E, V> {

    /** Arêtes de l'enveloppe, dans l'ordre du parcours. */
    protected final List2<E> envelopeEdges;

    /**
     * Crée l'enveloppe.
     * @param envelopeEdges arêtes, dans l'ordre du parcours
     */
    protected AbstractEnvelope(Sequence<E> envelopeEdges) {
        this.envelopeEdges = new SmartList<>(envelopeEdges);
    }

    /**
     * {@inheritDoc} Le tableau a pour type d'éléments le plus général des sous-types d'{@link Edge} communs à toutes
     * les arêtes (par exemple {@link Segment} pour des segments du projet).
     */
    @SuppressWarnings("unchecked")
    @Override
    public E[] getEnvelopeEdges() {
        // The array's runtime type is the common edge type, so callers can cast it to, say,
        // Segment[].
        return envelopeEdges.toArray((E[]) Array.newInstance(getCommonEdgeType(), envelopeEdges.size()));
    }

    /** Plus général des sous-types d'Edge dont toutes les arêtes sont des instances (Edge s'il n'y en a pas). */
    private Class<?> getCommonEdgeType() {
        // Breadth-first walk over the superclasses and interfaces of the first edge's class. A
        // qualifying candidate replaces the result only if it is a supertype of it. With no edges
        // the result is Edge. Shared interfaces may be visited twice, which does not change the
        // result.
        Class<?> commonType = null;
        Deque<Class<?>> candidates = new ArrayDeque<>();
        if (!envelopeEdges.isEmpty()) {
            candidates.add(envelopeEdges.getFirst().getClass());
        }
        while (!candidates.isEmpty()) {
            Class<?> candidate = candidates.poll();
            // Edge itself is excluded, so it is only the fallback.
            if (candidate != Edge.class && Edge.class.isAssignableFrom(candidate) && (commonType == null || candidate.isAssignableFrom(commonType))
                    && envelopeEdges.stream().allMatch(candidate::isInstance)) {
                commonType = candidate;
            }
            if (candidate.getSuperclass() != null) {
                candidates.add(candidate.getSuperclass());
            }
            candidates.addAll(Arrays.asList(candidate.getInterfaces()));
        }
        return commonType == null ? Edge.class : commonType;
    }

    @Override
    public boolean isPointInEnvelope(Point2D point) {
        return getOutputtingEdgeAtPoint(point) != null;
    }

    @Override
    public double getAbsoluteLocationOfPointInEnvelope(Point2D point) {
        double location = 0.0;
        for (int i = 0; i < envelopeEdges.size(); i++) {
            V input = getInputtingVertexForEdgeAt(i);
            V output = getOutputtingVertexForEdgeAt(i);
            // A missing vertex breaks the chain, and locations beyond it cannot be measured. NaN
            // is returned instead of a partial sum.
            if (input == null || output == null) {
                return Double.NaN;
            }
            if (envelopeEdges.get(i).isPointOnEdge(point)) {
                // Clamped to the edge length, so a point accepted slightly past the output vertex
                // stays on this edge. The first matching edge wins. For edges of length 3 then 4,
                // a point 1 past the second edge's input gives 4.
                return location + Math.min(distance(input, point.getX(), point.getY()), distance(input, output.getX(), output.getY()));
            }
            location += distance(input, output.getX(), output.getY());
        }
        // No edge contains the point.
        return Double.NaN;
    }

    @Override
    public Point2D getPointAtAbsoluteLocationInEnvelope(double absoluteLocation) {
        if (Double.isNaN(absoluteLocation) || absoluteLocation < 0.0) {
            return null;
        }
        double location = 0.0;
        for (int i = 0; i < envelopeEdges.size(); i++) {
            V input = getInputtingVertexForEdgeAt(i);
            V output = getOutputtingVertexForEdgeAt(i);
            if (input == null || output == null) {
                return null;
            }
            double length = distance(input, output.getX(), output.getY());
            // au-delà de la fin, à l'arrondi près, le point est l'extrémité de l'enveloppe
            if (absoluteLocation <= location + length || (i == envelopeEdges.size() - 1 && absoluteLocation <= location + length + 1e-9)) {
                // A zero-length edge gives ratio 0 instead of 0/0. The min clamps the slack
                // overshoot onto the end vertex. For an edge from (0,0) to (4,0), location 1 gives
                // ratio 0.25 and the point (1,0).
                double ratio = length == 0.0 ? 0.0 : Math.min(1.0, (absoluteLocation - location) / length);
                return new Point2D.Double(input.getX() + ratio * (output.getX() - input.getX()),
                        input.getY() + ratio * (output.getY() - input.getY()));
            }
            location += length;
        }
        // Reached when the location lies beyond the end or there are no edges.
        return null;
    }

    @Override
    public Point2D[] getAbscissaPoints(double abscissa) {
        List2<Point2D> points = new SmartList<>();
        for (int i = 0; i < envelopeEdges.size(); i++) {
            V input = getInputtingVertexForEdgeAt(i);
            V output = getOutputtingVertexForEdgeAt(i);
            if (input == null || output == null) {
                // Unlike the location methods, this keeps the points already found.
                break;
            }
            // On a vertical edge at the abscissa the whole edge qualifies, so both ends are added.
            // X values are compared exactly.
            if (input.getX() == output.getX()) {
                if (input.getX() == abscissa) {
                    addPoint(points, input.getX(), input.getY());
                    addPoint(points, output.getX(), output.getY());
                }
            } else if (Math.min(input.getX(), output.getX()) <= abscissa && abscissa <= Math.max(input.getX(), output.getX())) {
                // For example, from (0,0) to (4,8) at abscissa 1, the ratio is 0.25 and y is 2.
                double ratio = (abscissa - input.getX()) / (output.getX() - input.getX());
                addPoint(points, abscissa, input.getY() + ratio * (output.getY() - input.getY()));
            }
        }
        return points.toArray(new Point2D[points.size()]);
    }

    /** Ajoute un point à la liste s'il ne répète pas le dernier (sommet partagé par deux arêtes). */
    private static void addPoint(List2<Point2D> points, double x, double y) {
        // Only consecutive duplicates are dropped; the same point reached again later is kept.
        // Coordinates are compared exactly.
        if (points.isEmpty() || points.getLast().getX() != x || points.getLast().getY() != y) {
            points.add(new Point2D.Double(x, y));
        }
    }

    private static double distance(Vertex vertex, double x, double y) {
        return Math.hypot(x - vertex.getX(), y - vertex.getY());
    }
}
