/*
 * Caps a string's horizontal scale so that its width fits within widthProportion of the curve
 * width.
 */
package evrilio.talren.gui.graph;

public class ProportionalSizedString extends DefaultSizedString
{
    private final double widthProportion;

    public ProportionalSizedString(String text, double nativeSize, double widthProportion) 
    {
        super(text, nativeSize);
        
        this.widthProportion = widthProportion;
    }

    @Override
    public double getXScale(javafx.geometry.Dimension2D stringDimensions, ChartContext chartContext) 
    {
        // With a curve width of 400 and a proportion of 0.5 the limit is 200, so a 250-wide string
        // gets 0.8. Narrower strings stay at 1 and are never stretched.
        if (stringDimensions.getWidth() > chartContext.getCurveWidth() * widthProportion) 
        {
            return (chartContext.getCurveWidth() * widthProportion) / stringDimensions.getWidth();
        }
        
        return 1.;
    }
}
