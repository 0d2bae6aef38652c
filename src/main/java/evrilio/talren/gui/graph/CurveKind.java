package evrilio.talren.gui.graph;

/**
 * Tells how the points of a curve relate to one another.
 */
public enum CurveKind {
    ARBITRARY, // for arbitrary curves
    Y_FUNCTION_OF_X, // for curves indicating a function Y = f(X)
    X_AND_Y_FUNCTION_OF_T // for curves indicating a set of couples (x,y) described by a parameter t
}
