/*
 * Immutable holder for one chart cell's bounds, curve area size and main ratio, all fixed at
 * construction and returned unchanged by the getters.
 */
package evrilio.talren.gui.graph;

import javafx.geometry.BoundingBox;

public class DefaultChartContext
implements ChartContext {
    private final BoundingBox cellBounds;
    private final double curveWidth;
    private final double curveHeight;
    /**
     * Scale factor that DefaultSizedString multiplies its native size by, so a ratio of 2 turns a
     * size of 10 into 20.
     */
    private final double mainRatio;
    
    public DefaultChartContext(BoundingBox cellBounds, double curveWidth, double curveHeight, double mainRatio){
        this.cellBounds = cellBounds;
        this.curveWidth = curveWidth;
        this.curveHeight = curveHeight;
        this.mainRatio = mainRatio;
    }
    
    @Override
    public BoundingBox getCellBounds(){ return cellBounds; }
    
    @Override
    public double getCurveWidth(){ return curveWidth; }
    
    @Override
    public double getCurveHeight(){ return curveHeight; }
    
    @Override
    public double getMainRatio(){ return mainRatio; }
}
