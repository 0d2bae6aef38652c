/*
 * Immutable pair of a width weight and a square flag, fixed at construction and reported unchanged
 * to the layout code.
 */
package evrilio.talren.gui.graph;

public class DefaultLayoutRequirements
implements LayoutRequirements {
    private final double widthWeight;
    private final boolean square;
    
    public DefaultLayoutRequirements(double widthWeight, boolean square){
        this.widthWeight = widthWeight;
        this.square = square;
    }
    
    @Override
    public double getWidthWeight(){ return widthWeight; }
    
    @Override
    public boolean isSquare(){ return square; }
}
