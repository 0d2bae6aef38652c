package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

/**
 * Definition of a vertical partitioning line that can be recorded
 * in {@link evrilio.talren.gui.graph.VerticalPartitioningLineDefinitionCollector}.
 */
public class VerticalPartitioningLineDefinition {

    /**
     * Abscissa of the vertical line
     */
    private final double abscissa;

    /**
     * Color of the vertical line
     */
    private final Color color;

    /**
     * Style of the vertical line
     */
    private final CurveStyle curveStyle;

    /**
     * Build a new vertical partitioning line
     * @param abscissa - Abscissa of the vertical line
     * @param color - Color of the vertical line
     * @param curveStyle - Style of the vertical line
     */
    public VerticalPartitioningLineDefinition(final double abscissa, final Color color, final CurveStyle curveStyle) {
        // No argument is checked. A null color or style is stored as given and returned unchanged
        // by the getters. All fields are final, so a definition never changes after construction.
        this.abscissa = abscissa;
        this.color = color;
        this.curveStyle = curveStyle;
    }

    /**
     * @return the abscissa
     */
    public double getAbscissa() {
        return abscissa;
    }

    /**
     * @return the color
     */
    public Color getColor() {
        return color;
    }

    /**
     * @return the curve style
     */
    public CurveStyle getCurveStyle() {
        return curveStyle;
    }

}
