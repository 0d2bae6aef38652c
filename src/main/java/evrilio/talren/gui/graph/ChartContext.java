package evrilio.talren.gui.graph;

import javafx.geometry.BoundingBox;

/**
 * Minimal context of a drawing inside of a chart, that must be known
 * by every sub-component concurring to drawing an item
 * on the chart.
 * <p>
 * Pattern: Value Object
 */
public interface ChartContext {

	/**
	 * @return the cell bounds
	 */
	BoundingBox getCellBounds();

	/**
	 * @return the curve width
	 */
	double getCurveWidth();
	
	/**
	 * @return the curve height
	 */
	double getCurveHeight();
	
	/**
	 * @return the main ratio (X to Y)
	 */
	double getMainRatio();
	
} // End of class
