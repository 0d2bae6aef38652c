package evrilio.talren.gui.graph;

import javafx.geometry.Dimension2D;

/**
 * Implementation of a string whose size depends on the inferred {@link ChartContext#getMainRatio()}.<br>
 * When the chart is resized this string will be resized accordingly to keep its aspect proportion (expressed in mainRatio).<br>
 */
public class DefaultSizedString
implements SizedString {
    private final String text;
    private final double nativeSize;

    public DefaultSizedString(String text, double nativeSize){
        this.text = text;
        this.nativeSize = nativeSize;
    }

    @Override
    public String getText() { return text; }

    /**
     * The size grows linearly with the chart's main ratio, e.g. a nativeSize of 12 at a mainRatio
     * of 0.5 gives 6.
     */
    @Override
    public double getSize(ChartContext chartContext){ return chartContext.getMainRatio()*nativeSize; }

    /**
     * The width is never scaled apart from the size.
     */
    @Override
    public double getXScale(Dimension2D stringDimensions, ChartContext chartContext){ return 1.0; }
}
