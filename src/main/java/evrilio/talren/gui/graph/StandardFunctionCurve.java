/*
 * Draws a UnivariateFunction as a curve by sampling it at evenly spaced abscissas from minX to
 * maxX. The shorter constructors chain to the full one, defaulting to 10 intervals, black and
 * solid. getFragments returns a single fragment whose x and y values are computed on demand from
 * the index, so no samples are stored and the function is evaluated on every getY call. The curve
 * carries no text data, naming or unit.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import org.apache.commons.math3.analysis.UnivariateFunction;

import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;

public class StandardFunctionCurve implements Curve {

	private final UnivariateFunction standardFunction;

	private final double minX;

	private final double maxX;

	private final Formatter formatter;

	/**
	 * Number of intervals, not points: the fragment exposes discretization + 1 samples, both
	 * bounds included. It must be positive, since zero makes the factor a division by zero, which
	 * is NaN or infinite in double arithmetic.
	 */
	private final int discretization;

	private final Color color;

	private final CurveStyle style;

	public StandardFunctionCurve(UnivariateFunction standardFunction, double minX, double maxX, Formatter formatter) {
		this(standardFunction, minX, maxX, formatter, 10);
	}

	public StandardFunctionCurve(UnivariateFunction standardFunction, double minX, double maxX, Formatter formatter, int discretization) {
		this(standardFunction, minX, maxX, formatter, discretization, Color.BLACK, CurveStyle.SOLID);
	}

	public StandardFunctionCurve(UnivariateFunction standardFunction, double minX, double maxX, Formatter formatter, Color color, CurveStyle style) {
		this(standardFunction, minX, maxX, formatter, 10, color, style);
	}

	public StandardFunctionCurve(UnivariateFunction standardFunction, double minX, double maxX, Formatter formatter, int discretization, Color color, CurveStyle style) {
		this.standardFunction = standardFunction;
		this.minX = minX;
		this.maxX = maxX;
		this.formatter = formatter;
		this.discretization = discretization;
		this.color = color;
		this.style = style;
	}

	@Override
	public Naming getNaming() { return null; }

	@Override
	public Unit getUnit() { return null; }

	@Override
	public Sequence<CurveFragment> getFragments() {
		// A new list holding one fragment is built on each call.
		return new SmartList().add2(new CurveFragment() {

			public boolean isEnvelopeCurve() { return false; }

			@Override
			public int getPointCount() { return discretization + 1; }

			@Override
			public double getX(int index) {
				// Interpolating from both ends lands exactly on minX at index 0 and on maxX at the
				// last index. With minX 0, maxX 5 and 10 intervals, index 4 gives factor 0.4 and x
				// = 0 * 0.6 + 5 * 0.4 = 2.
				double factor = (double)index / discretization;
				return minX * (1 - factor) + maxX * factor;
			}

			@Override
			public double getMinX(int index) { return getX(index); }

			@Override
			public double getMaxX(int index) { return getX(index); }

			// The bounds and percentiles all collapse onto the sampled abscissa.
			@Override
			public double getPercentile25(int index) { return getX(index); }

			@Override
			public double getPercentile50(int index) { return getX(index); }

			@Override
			public double getPercentile75(int index) { return getX(index); }

			@Override
			public double getY(int index) {
				// Repeats the abscissa computation of getX before evaluating the function at that
				// point.
				double factor = (double)index / discretization;
				double x = minX * (1 - factor) + maxX * factor;
				return standardFunction.value(x);
			}

			@Override
			public PointStyle getPointStyle(int index) { return PointStyle.NONE; }

			@Override
			public Color getPointColor(int index) { return null; }

			@Override
			public CurveStyle getFragmentStyle() { return null; }

			@Override
			public Color getFragmentColor() { return null; }

			@Override
			public boolean isEnvelope() { return false; }
		});
	}

	/**
	 * Returns an empty list, so no text items are attached to this curve.
	 */
	@Override
	public Sequence<CurveData> getDatas() { return new SmartList<>(0); }

	@Override
	public Color getColor() { return color; }

	@Override
	public CurveStyle getStyle() { return style; }

	@Override
	public Formatter getFormatter() { return formatter; }

	@Override
	public boolean isShady() { return false; }

	@Override
	public boolean isMirrored() { return false; }

	@Override
	public Object getUserObject() { return null; }

	@Override
	public boolean isEnvelope() { return false; }

}
