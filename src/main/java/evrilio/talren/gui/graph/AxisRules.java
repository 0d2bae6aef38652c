package evrilio.talren.gui.graph;

/**
 * Rules for the horizontal axis of a chart or histo or envelope: bounded,
 * semi bounded, or no bounds at all.
 * <p>
 * Patterns: Value Object
 */
public interface AxisRules {

	/**
	 * True if the horizontal axis is bounded below
	 * @return if true, {@link #getHorizontalAxisMinimum() getHorizontalAxisMinimum()} will return the
	 * horizontal axis minimum
	 */
	boolean isHorizontalAxisMinimumDefined();
	
	/**
	 * The horizontal axis minimum
	 * @return the horizontal axis minimum, defined only if {@link #isHorizontalAxisMinimumDefined() isHorizontalAxisMinimumDefined()}
	 * is true
	 */
	double getHorizontalAxisMinimum();
	
	/**
	 * True if the horizontal axis is bounded above
	 * @return if true, {@link #getHorizontalAxisMaximum() getHorizontalAxisMaximum()} will return the
	 * horizontal axis maximum
	 */	
	boolean isHorizontalAxisMaximumDefined();
	
	/**
	 * The horizontal axis maximum
	 * @return the horizontal axis maximum, defined only if {@link #isHorizontalAxisMaximumDefined() isHorizontalAxisMaximumDefined()}
	 * is true 
	 */
	double getHorizontalAxisMaximum();
	
} // End of class
