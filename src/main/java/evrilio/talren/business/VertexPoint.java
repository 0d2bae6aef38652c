package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Sommet libre, défini par ses seules coordonnées ; deux sommets aux mêmes coordonnées sont égaux.
 */
public class VertexPoint implements Vertex {

    private final double x;
    private final double y;

    /**
     * Crée un sommet.
     * @param x abscisse
     * @param y ordonnée
     */
    public VertexPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Crée un sommet aux coordonnées d'un point.
     * @param point point recopié
     */
    public VertexPoint(Point2D point) {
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

    @Override
    public boolean equals(Object object) {
        // Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, which matches
        // Double.hashCode.
        return object instanceof VertexPoint && Double.compare(x, ((VertexPoint) object).x) == 0
                && Double.compare(y, ((VertexPoint) object).y) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal points hash alike.
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }

    @Override
    public String toString() {
        return "(" + x + ";" + y + ")";
    }
}
