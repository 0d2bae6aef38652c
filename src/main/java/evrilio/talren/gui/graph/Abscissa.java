package evrilio.talren.gui.graph;

/**
 * An abscissa to draw on charts, attached to a curve. An abscissa is either
 * a single x coordinate value or a range between a min and a max x coordinate
 * value; each value comes with the real value to show in the graph.
 * <p>
 * Design pattern: Value Object.
 * <p>
 * Technical points: the values are immutable; the values that are not
 * used by the chosen constructor are NaN
 * 
 * @see Curve
 */
public class Abscissa {

	/** The curve to abscissify */
	private final Curve curve;
	
	/** The x coordinate of the point to abscissify; NaN when a range
	 * (minAbscissa / maxAbscissa) is defined instead */
	private final double abscissa;
	
	/** The real value of abscissa to show in the graph */
	private final double realAbscissaToShow;
	
	/** The min of the defined abscissa */
	private final double minAbscissa;
	
	/** The real value of min abscissa to show in the graph */
	private final double realMinAbscissaToShow;
		
	/** The max of the defined abscissa */
	private final double maxAbscissa;
	
	/** The real value of max abscissa to show in the graph */
	private final double realMaxAbscissaToShow;
		
	
	/**
	 * Public constructor for a single abscissa; there will not be a defined range.
	 * 
	 * @param curve Curve to abscissify
	 * @param abscissa The x coordinate
	 * @param realAbscissaToShow The real value to show
	 */
	public Abscissa(Curve curve, double abscissa, double realAbscissaToShow) {
		// Single-point form. The range fields are NaN, so callers can tell the two forms apart
		// with Double.isNaN, because NaN == NaN is always false.
		this.curve = curve;
		this.abscissa = abscissa;
		this.realAbscissaToShow = realAbscissaToShow;
		this.realMaxAbscissaToShow = Double.NaN;
		this.maxAbscissa = Double.NaN;
		this.realMinAbscissaToShow = Double.NaN;
		this.minAbscissa = Double.NaN;
	}
	
	/**
	 * Public constructor for a defined range. Note that it is possible to define
	 * a range with the same min and max abscissa and the same show values.
	 * 
	 * @param curve Curve to abscissify 
	 * @param minAbscissa The min x coordinate; should be lesser than or equal to maxAbscissa
	 * @param realMinAbscissaToShow The real min value to show
	 * @param maxAbscissa The max x coordinate; should be greater than or equal to minAbscissa
	 * @param realMaxAbscissaToShow The real max value to show
	 */
	public Abscissa(Curve curve,
					double minAbscissa, double realMinAbscissaToShow,
					double maxAbscissa, double realMaxAbscissaToShow) {
		// Range form. The single-point fields are NaN. Nothing checks that minAbscissa <=
		// maxAbscissa, and equal bounds are accepted.
		this.curve = curve;
		this.realAbscissaToShow = Double.NaN;
		this.abscissa = Double.NaN;
		this.minAbscissa = minAbscissa;
		this.realMinAbscissaToShow = realMinAbscissaToShow;
		this.maxAbscissa = maxAbscissa;
		this.realMaxAbscissaToShow = realMaxAbscissaToShow;
	}

	
	/**
	 * @return The curve to abscissify
	 */
	public Curve getCurve() {
		return this.curve;
	}
	
	/**
	 * @return the x coordinate of the point to abscissify 
	 */
	public double getAbscissa() {
		// NaN when this abscissa was built with the range constructor.
		return this.abscissa;
	}
		
	/**
	 * @return The real value of abscissa to show in the graph
	 */
	public double getRealAbscissaToShow() {
		return this.realAbscissaToShow;
	}
	
	/**
	 * @return the minimum of the defined abscissa 
	 */
	public double getMinAbscissa() {
		// NaN when this abscissa was built with the single-point constructor; the same holds for
		// the max getter.
		return this.minAbscissa;
	}
	
	/**
	 * @return The real value of min abscissa to show in the graph
	 */
	public double getRealMinAbscissaToShow() {
		return this.realMinAbscissaToShow;
	}
	
	/**
	 * @return the maximum of the defined abscissa 
	 */
	public double getMaxAbscissa() {
		return this.maxAbscissa;
	}
	
	/**
	 * @return The real value of max abscissa to show in the graph
	 */
	public double getRealMaxAbscissaToShow() {
		return this.realMaxAbscissaToShow;
	}
	
} // End of class
