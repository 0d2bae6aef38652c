/*
 * Holds optional horizontal axis bounds for a chart, using NaN to mark a bound that is not set,
 * which the two isDefined methods test for. The three static factories each pick one of three
 * private constructors, giving a lower bound only, an upper bound only, or both, with any unset
 * side left as NaN.
 */
package evrilio.talren.gui.graph;

public class DefaultAxisRules
implements AxisRules {
    private final double horizontalAxisMinimum;
    private final double horizontalAxisMaximum;
    
    /**
     * The float parameter is never read; its type only tells this constructor apart from the int
     * one, since both take a single double bound.
     */
    private DefaultAxisRules(double horizontalAxisMinimum, float dummyArgument){
        this.horizontalAxisMinimum = horizontalAxisMinimum;
        this.horizontalAxisMaximum = Double.NaN;
    }
    /**
     * The int parameter is never read; its type only selects this maximum-only overload.
     */
    private DefaultAxisRules(double horizontalAxisMaximum, int dummyArgument){
        this.horizontalAxisMinimum = Double.NaN;
        this.horizontalAxisMaximum = horizontalAxisMaximum;
    }
    private DefaultAxisRules(double horizontalAxisMinimum, double horizontalAxisMaximum){
        this.horizontalAxisMinimum = horizontalAxisMinimum;
        this.horizontalAxisMaximum = horizontalAxisMaximum;
    }
    
    @Override
    public boolean isHorizontalAxisMinimumDefined() { return !Double.isNaN(horizontalAxisMinimum); }

    @Override
    public double getHorizontalAxisMinimum() { return horizontalAxisMinimum; }

    @Override
    public boolean isHorizontalAxisMaximumDefined() { return !Double.isNaN(horizontalAxisMaximum); }

    @Override
    public double getHorizontalAxisMaximum() { return horizontalAxisMaximum; }
    
    /**
     * Passing 0.0f routes to the float overload, so the maximum stays NaN and
     * isHorizontalAxisMaximumDefined returns false.
     */
    public static AxisRules createHorizontalAxisMinimum(double horizontalAxisMinimum){ return new DefaultAxisRules(horizontalAxisMinimum, 0.0f); }
    public static AxisRules createHorizontalAxisMaximum(double horizontalAxisMaximum){ return new DefaultAxisRules(horizontalAxisMaximum, 0); }
    /**
     * Either argument may itself be NaN, which leaves that side undefined, so
     * createHorizontalAxisBounds(0, Double.NaN) behaves like createHorizontalAxisMinimum(0).
     */
    public static AxisRules createHorizontalAxisBounds(double horizontalAxisMinimum, double horizontalAxisMaximum){ return new DefaultAxisRules(horizontalAxisMinimum, horizontalAxisMaximum); }
}
