package evrilio.talren.gui.graph;

/**
 * Counterpart of SizedString whose text is a Script, so it can carry subscripts, superscripts and
 * appended parts.
 */
public interface SizedScript
{
    /**
     * Get the text to display on the chart
     * 
     * @return The text to display on the chart
     */
    public Script getText();

    /**
     * Get the size to use for the painted String
     * 
     * @param chartContext The ChartContext within which the String will be painted
     * 
     * @return The size to use for the painted String
     */
    public double getSize(ChartContext chartContext);

    /**
     * Get the X scale to use for the painted String
     * 
     * @param stringDimensions The dimensions of the String that will be painted
     * @param chartContext The ChartContext within which the String will be painted
     * 
     * @return The X scale to use for the painted String
     */
    public double getXScale(javafx.geometry.Dimension2D stringDimensions, ChartContext chartContext);
}
