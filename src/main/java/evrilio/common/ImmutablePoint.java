package evrilio.common;

import java.awt.geom.Point2D;

/**
 * Point du plan non modifiable : {@link #setLocation(double, double)} est refusé. Égalité et code de hachage
 * sont ceux de {@link Point2D} (par coordonnées).
 */
public final class ImmutablePoint extends Point2D {

    private final double x;
    private final double y;

    /** Crée le point (x, y). */
    public ImmutablePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Crée une copie figée du point donné. */
    public ImmutablePoint(Point2D point) {
        // Takes the coordinates now, so later moves of the given point do not reach this one.
        this(point.getX(), point.getY());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /** Refusé : le point n'est pas modifiable. */
    @Override
    public void setLocation(double x, double y) {
        // Point2D.setLocation(Point2D) calls this method, so it is refused too.
        throw new UnsupportedOperationException("ImmutablePoint");
    }

    @Override
    public String toString() {
        return "(" + x + " ; " + y + ")";
    }
}
