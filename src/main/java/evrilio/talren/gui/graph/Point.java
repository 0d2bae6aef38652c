/*
 * A single fixed point that can be used wherever a curve fragment is expected. Every index-based
 * getter ignores its index and returns the stored x or y, and the x spread values (min, max and
 * percentiles) all equal x.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

public class Point implements CurveFragment
{
    private final double x;
    private final double y;

    private final PointStyle style;
    private final Color color;

    public Point(double x, double y)
    {
        // Style and color are passed as null, so the point carries no marker style or color of its
        // own.
        this(x, y, null, null);
    }

    public Point(double x, double y, PointStyle style, Color color) 
    {
        this.x = x;
        this.y = y;

        this.style = style;
        this.color = color;
    }

    public boolean isEnvelopeCurve() 
    {
        return false;
    }

    @Override
    public int getPointCount() 
    {
        // There is exactly one point, so 0 is the meaningful index, though any index returns the
        // same values.
        return 1;
    }

    @Override
    public double getX(int pointIndex) 
    {
        return x;
    }

    @Override
    public double getMinX(int pointIndex) 
    {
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
        return y;
    }

    @Override
    public PointStyle getPointStyle(int pointIndex) 
    {
        return style;
    }

    @Override
    public Color getPointColor(int pointIndex) 
    {
        return color;
    }

    @Override
    public CurveStyle getFragmentStyle() 
    {
        // Only per-point style and color are stored, so the fragment-level ones are null.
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
}
