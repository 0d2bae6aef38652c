package evrilio.talren.gui.graph;

/**
 * Line pattern of a curve; INVISIBLE differs from NONE by still showing a legend key.
 */
public enum CurveStyle {
    NONE, // no line visible
    DOTTED, // dotted line
    DASHED, // dashed line
    DASHDOTDOTTED, // dash dot dot line
    INVISIBLE, // invisible line but a key legend indicating a color and a "invisible line" sign
    SOLID; // solid line
}
