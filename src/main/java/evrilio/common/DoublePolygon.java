/*
 * Stores the vertices in two growing coordinate arrays and builds a closed even-odd Path2D from
 * them only when a Shape query needs it. The path is cached until the next addPoint, and every
 * Shape method goes through that cached path. Containment and intersection tests are guarded so
 * that polygons with fewer than three vertices contain and intersect nothing.
 */
package evrilio.common;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * Polygone fermé à sommets réels, construit point par point (comme {@link java.awt.Polygon} mais en double
 * précision). L'intérieur suit la règle pair-impair ; le dernier sommet est relié au premier.
 */
public class DoublePolygon implements Shape {

    /**
     * Parallel coordinate arrays: only the first count entries are vertices, and the slots after
     * them are spare capacity.
     */
    private double[] xs = new double[8];
    private double[] ys = new double[8];
    private int count;
    /**
     * Path built from the vertices, or null when it must be rebuilt because a vertex was added
     * since the last build.
     */
    private Path2D.Double path;

    /** Crée un polygone sans sommet. */
    public DoublePolygon() {
    }

    /** Crée le polygone de sommets donnés, dans l'ordre. */
    public DoublePolygon(Point2D[] points) {
        for (Point2D point : points) {
            addPoint(point);
        }
    }

    /** Ajoute un sommet (x, y) à la fin. */
    public void addPoint(double x, double y) {
        // Doubles the capacity when full, so 8 slots become 16, then 32; appending stays amortised
        // constant time.
        if (count == xs.length) {
            xs = Arrays.copyOf(xs, count * 2);
            ys = Arrays.copyOf(ys, count * 2);
        }
        xs[count] = x;
        ys[count] = y;
        count++;
        // Drops the cached path so the next query sees the new vertex.
        path = null;
    }

    /** Ajoute un sommet à la fin. */
    public void addPoint(Point2D point) {
        addPoint(point.getX(), point.getY());
    }

    private Path2D.Double path() {
        if (path == null) {
            // Max keeps the capacity hint at least 1 for a polygon with no vertices.
            Path2D.Double p = new Path2D.Double(Path2D.WIND_EVEN_ODD, Math.max(count, 1));
            for (int i = 0; i < count; i++) {
                if (i == 0) {
                    p.moveTo(xs[i], ys[i]);
                } else {
                    p.lineTo(xs[i], ys[i]);
                }
            }
            // Closing adds the edge from the last vertex back to the first; an empty polygon gets
            // no segments at all.
            if (count > 0) {
                p.closePath();
            }
            path = p;
        }
        return path;
    }

    @Override
    public Rectangle getBounds() {
        return path().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        return path().getBounds2D();
    }

    @Override
    public boolean contains(double x, double y) {
        // With one or two vertices the path encloses no area, so the answer is false without
        // consulting the path.
        return count > 2 && path().contains(x, y);
    }

    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return count > 2 && path().intersects(x, y, w, h);
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return count > 2 && path().contains(x, y, w, h);
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at) {
        return path().getPathIterator(at);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return path().getPathIterator(at, flatness);
    }
}
