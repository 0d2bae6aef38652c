package evrilio.common;

/** Bornes graphiques ordinaires. */
public class DefaultGraphicalBounds extends GraphicalBounds {

    /** Crée des bornes vides si empty est vrai, sinon le rectangle nul en (0, 0). */
    public DefaultGraphicalBounds(boolean empty) {
        super(empty);
    }

    /** Crée les bornes [xMin ; xMax] x [yMin ; yMax]. */
    public DefaultGraphicalBounds(double xMin, double xMax, double yMin, double yMax) {
        // Both constructors pass their arguments to GraphicalBounds unchanged; this class adds no
        // behavior.
        super(xMin, xMax, yMin, yMax);
    }
}
