/*
 * Plots a parametric curve (x(t), y(t)) by sampling two Commons Math univariate functions at
 * evenly spaced parameter values from minT to maxT. getFragments wraps this sampling in a single
 * anonymous fragment whose point count is discretization + 1. Each coordinate is computed on
 * demand from the point index, so nothing is cached and the functions run on every call. Color,
 * style and formatter are fixed at construction, while naming, unit and user object are null.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import org.apache.commons.math3.analysis.UnivariateFunction;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

public class ParametricFunctionCurve implements Curve
{
    private final UnivariateFunction xFunction;
    private final UnivariateFunction yFunction;
 
    private final double minT;
    private final double maxT;
 
    private final Formatter formatter;

    private final int discretization;

    private final Color color;
    private final CurveStyle style;

    /**
     * Uses 10 intervals, so 11 samples, drawn in black with the solid style.
     */
    public ParametricFunctionCurve(UnivariateFunction xFunction, UnivariateFunction yFunction, double minT, double maxT, Formatter formatter)
    {
        this(xFunction, yFunction, minT, maxT, formatter, 10);
    }
    
    public ParametricFunctionCurve(UnivariateFunction xFunction, UnivariateFunction yFunction, double minT, double maxT, Formatter formatter, int discretization) 
    {
    	this(xFunction, yFunction, minT, maxT, formatter, discretization, Color.BLACK, CurveStyle.SOLID);
    }

    /**
     * Keeps the default of 10 intervals but takes a chosen color and style.
     */
    public ParametricFunctionCurve(UnivariateFunction xFunction, UnivariateFunction yFunction, double minT, double maxT, Formatter formatter, Color color, CurveStyle style)
    {
        this(xFunction, yFunction, minT, maxT, formatter, 10, color, style);
    }

    /**
     * discretization is the number of intervals between minT and maxT, not the number of points.
     */
    public ParametricFunctionCurve(UnivariateFunction xFunction, UnivariateFunction yFunction, double minT, double maxT, Formatter formatter, int discretization, Color color, CurveStyle style) 
    {
        this.xFunction = xFunction;
        this.yFunction = yFunction;
        this.minT = minT;
        this.maxT = maxT;
        this.formatter = formatter;
        this.discretization = discretization;
        this.color = color;
        this.style = style;
    }

    @Override
    public boolean isEnvelope() 
    {
        return false;
    }

    @Override
    public Naming getNaming() 
    {
        return null;
    }

    @Override
    public Unit getUnit() 
    {
        return null;
    }

    @Override
    public Sequence<CurveFragment> getFragments() 
    {
        // A new list holding one fragment is built on every call, and that fragment reads the
        // enclosing curve's final fields.
        return new SmartList<CurveFragment>().add2(new CurveFragment()
        {
            public boolean isEnvelopeCurve() 
            {
                return false;
            }

            @Override
            public int getPointCount() 
            {
                // Both ends are sampled, so 10 intervals give 11 points: index 0 falls at minT and
                // index 10 at maxT.
                return discretization + 1;
            }

            @Override
            public double getX(int pointIndex) 
            {
                // Maps the index to t by linear interpolation. With minT 0, maxT 2 and
                // discretization 10, index 3 gives factor 0.3 and t 0.6. Because minT is
                // multiplied by 0 when factor is 1, the last index yields exactly maxT.
                double factor = ((double)pointIndex) / discretization;
                double t = ((minT * (1. - factor)) + (maxT * factor));
                
                return xFunction.value(t);
            }

            @Override
            public double getMinX(int pointIndex) 
            {
                // A function curve has no spread, so min, max and all three percentiles collapse
                // onto the sampled x.
                return getX(pointIndex);
            }

            @Override
            public double getMaxX(int pointIndex) 
            {
                return getX(pointIndex);
            }

            @Override
            public double getPercentile25(int pointIndex) 
            {
                return getX(pointIndex);
            }

            @Override
            public double getPercentile50(int pointIndex) 
            {
                return getX(pointIndex);
            }

            @Override
            public double getPercentile75(int pointIndex) 
            {
                return getX(pointIndex);
            }

            @Override
            public double getY(int pointIndex) 
            {
                // Uses the same t as getX for the same index, so each point pairs x(t) with y(t)
                // from one parameter value.
                double factor = ((double)pointIndex) / discretization;
                double t = ((minT * (1. - factor)) + (maxT * factor));

                return yFunction.value(t);
            }

            @Override
            public PointStyle getPointStyle(int pointIndex) 
            {
                // No marker style is given to individual samples.
                return PointStyle.NONE;
            }

            @Override
            public Color getPointColor(int pointIndex) 
            {
                return null;
            }

            @Override
            public CurveStyle getFragmentStyle() 
            {
                // Fragment-level style and color are left null, unlike the curve-level values set
                // at construction.
                return null;
            }

            @Override
            public Color getFragmentColor() 
            {
                return null;
            }

            @Override
            public boolean isEnvelope() 
            {
                return false;
            }
        });
     }

    @Override
    public Sequence<CurveData> getDatas() 
    {
        return new SmartList<CurveData>(0);
    }

    @Override
    public Color getColor() 
    {
        return color;
    }
    
    @Override
    public CurveStyle getStyle() 
    {
        return style;
    }

    @Override
    public Formatter getFormatter() 
    {
        return formatter;
    }

    @Override
    public boolean isShady() 
    {
        return false;
    }

    @Override
    public boolean isMirrored() 
    {
        return false;
    }

    @Override
    public Object getUserObject() 
    {
        return null;
    }
}
