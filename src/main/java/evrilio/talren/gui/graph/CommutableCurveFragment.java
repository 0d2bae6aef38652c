package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.stat.ranking.NaNStrategy;

import evrilio.common.Sequence;

/**
 * A curve fragment built quickly; it is possible to choose between
 * two x definitions: a single x for each point; or an array
 * of x's for each point. In the last situation,
 * minimum, percentiles and maximum will be calculated and cached, so
 * keep the number of x's reasonable. 
 * <p>
 * The given arrays are not copied.
 */
public class CommutableCurveFragment implements CurveFragment {
	
	/** Single x for each point of the fragment; null in case of xArrays */
	private final double[] x;
	
	/** Array of x's for each point of the fragment; null in case of single x */
	private final Sequence<double[]> xArrays;
	
	/** Min, percentiles 25 / 50 / 75 and max derived from each array of xArrays */
	private final double[][] cache;
	
	/** Array of y's for the fragment */
	private final double[] y;
	
	/** Style of any point of the fragment */
	private final PointStyle pointStyle;
	
	/** Color of any point of the fragment */
	private final Color pointColor;

	/** True if at least one array of xArrays has several distinct values */
	private final boolean envelope;

	
	
	public CommutableCurveFragment(double x[], double y[]) {
		this(x, y, PointStyle.NONE, Color.TRANSPARENT);
	}
	
	public CommutableCurveFragment(double x[], double y[],
								   PointStyle pointStyle, Color pointColor) {
		this(x, null, y, pointStyle, pointColor);
	}
	
	public CommutableCurveFragment(Sequence<double[]> xArrays, double y[],
								   PointStyle pointStyle, Color pointColor) {
		this(null, xArrays, y, pointStyle, pointColor);
	}
	
	/**
	 * Through the public constructors exactly one of x and xArrays is non-null. The point count
	 * comes from y, so x or xArrays needs at least y.length entries.
	 */
	private CommutableCurveFragment(double x[], Sequence<double[]> xArrays, double y[],
									PointStyle pointStyle, Color pointColor) {
		this.x = x;
		this.xArrays = xArrays;
		// The cache is empty for single x; every getter then reads x directly and never touches
		// the cache.
		this.cache = new double[xArrays != null ? xArrays.size() : 0][];
		boolean tempEnvelope = false;
		for (int i = 0; i < this.cache.length; i++) {
			double array[] = xArrays.get(i);
			double min = new Min().evaluate(array);
			double max = new Max().evaluate(array);
			// When min equals max, all five cached values equal min, and no mean or percentile is
			// computed.
			boolean monoValue = (min == max);
			// The envelope flag becomes true as soon as one array holds distinct values, and it
			// never goes back to false.
			if (!tempEnvelope && !monoValue) {
				tempEnvelope = true;
			}
			// For up to 4 values the quartiles come from the mean instead of Percentile. For
			// example, {1, 2, 3, 6} has min 1, mean 3 and max 6, which caches {1, 2, 3, 4.5, 6}.
			boolean littleArray = (array.length <= 4);	// Arbitrary trick
			double mean = 0;
			if (littleArray) {
				mean = new Mean().evaluate(array);
			}
			Percentile percentile = null;
			if (!monoValue && !littleArray) {
				percentile = new Percentile();
				percentile.setData(array);
				// NaN entries are dropped before the quartiles are estimated, using the legacy
				// estimation type.
				percentile.withNaNStrategy(NaNStrategy.REMOVED);
				percentile.withEstimationType(Percentile.EstimationType.LEGACY);
			}
			// Slot order is 0 min, 1 p25, 2 p50, 3 p75, 4 max. The getters below rely on these
			// indexes.
			this.cache[i] = new double[] {
				min,
				monoValue ? min : (littleArray ? ((min + mean) / 2) : percentile.evaluate(25)),
				monoValue ? min : (littleArray ? mean : percentile.evaluate(50)),
				monoValue ? min : (littleArray ? ((max + mean) / 2) : percentile.evaluate(75)),
				max };
		}
		this.y = y;
		this.pointStyle = pointStyle;
		this.pointColor = pointColor;
		this.envelope = tempEnvelope;
	}

	
	
	
	@Override
	public int getPointCount() {
		return this.y.length;
	}
	
	@Override
	public double getX(int index) {
		// With arrays this returns the first entry of the array, not the median or any other
		// cached value.
		return (this.xArrays != null ? this.xArrays.get(index)[0] : this.x[index]);
	}

	@Override
	public double getMinX(int index) {
		return (this.xArrays != null ? this.cache[index][0] : this.x[index]);
	}

	@Override
	public double getMaxX(int index) {
		return (this.xArrays != null ? this.cache[index][4] : this.x[index]);
	}

	@Override
	public double getPercentile25(int index) {
		return (this.xArrays != null ? this.cache[index][1] : this.x[index]);
	}

	@Override
	public double getPercentile50(int index) {
		return (this.xArrays != null ? this.cache[index][2] : this.x[index]);
	}

	@Override
	public double getPercentile75(int index) {
		return (this.xArrays != null ? this.cache[index][3] : this.x[index]);
	}

	@Override
	public double getY(int index) {
		return this.y[index];
	}
	
	@Override
	public PointStyle getPointStyle(int index) {
		return this.pointStyle;
	}

	@Override
	public Color getPointColor(int index) {
		return this.pointColor;
	}

	@Override
	public CurveStyle getFragmentStyle() {
		return null;
	}
	
	@Override
	public Color getFragmentColor() {
		return null;
	}

	@Override
	public boolean isEnvelope() {
		return this.envelope;
	}

} // End of class
