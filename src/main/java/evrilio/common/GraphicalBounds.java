package evrilio.common;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Rectangle englobant d'un élément dessiné, qui peut être vide (rien à englober) : l'union avec des bornes vides
 * ne change rien et les premières coordonnées ajoutées à des bornes vides les définissent entièrement.
 */
public abstract class GraphicalBounds extends Rectangle2D.Double {

    /**
     * True while the bounds hold nothing. The first rectangle set or point added clears it.
     */
    private boolean nothing;

    /** Crée des bornes vides si empty est vrai, sinon le rectangle nul en (0, 0). */
    protected GraphicalBounds(boolean empty) {
        nothing = empty;
    }

    /** Crée les bornes [xMin ; xMax] x [yMin ; yMax]. */
    protected GraphicalBounds(double xMin, double xMax, double yMin, double yMax) {
        // min and abs accept the limits in either order. xMin 5 with xMax 2 gives x 2 and width 3.
        super(Math.min(xMin, xMax), Math.min(yMin, yMax), Math.abs(xMax - xMin), Math.abs(yMax - yMin));
    }

    /** Étend ces bornes pour englober aussi les bornes données (sans effet si elles sont vides) ; renvoie this. */
    public GraphicalBounds setAsUnionWith(GraphicalBounds other) {
        // Without this test, empty bounds would pull this rectangle towards their (0, 0) origin.
        if (other != null && !other.nothing) {
            add(other);
        }
        return this;
    }

    /** Étend ces bornes pour englober aussi le segment [p1 ; p2] ; renvoie this. */
    public GraphicalBounds setAsUnionWithLine(Point2D p1, Point2D p2) {
        // Rectangle2D.add(Point2D) goes through add(double, double), so empty bounds start at p1.
        add(p1);
        add(p2);
        return this;
    }

    /**
     * Rectangle2D resizes through setRect, so every rectangle stored here counts as non-empty.
     */
    @Override
    public void setRect(double x, double y, double w, double h) {
        nothing = false;
        super.setRect(x, y, w, h);
    }

    @Override
    public void add(double newX, double newY) {
        // On empty bounds the point becomes the whole rectangle. super.add would also take in the
        // meaningless (0, 0).
        if (nothing) {
            setRect(newX, newY, 0, 0);
        } else {
            super.add(newX, newY);
        }
    }

    @Override
    public void add(Rectangle2D r) {
        if (nothing) {
            setRect(r.getX(), r.getY(), r.getWidth(), r.getHeight());
        } else {
            super.add(r);
        }
    }
}
