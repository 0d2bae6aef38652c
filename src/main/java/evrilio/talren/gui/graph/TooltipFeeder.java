package evrilio.talren.gui.graph;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

/**
 * Provides the content of the mouse tooltip on a chart.
 */
public interface TooltipFeeder {

	/**
	 * Return the nearest point to the given point.
	 * @param chart The chart in which the point belongs
	 * @param point The point in question (in pixels)
	 * @param converter The converter
	 * @return The nearest point
	 */
	Point2D findNearestPoint(Chart chart, Point2D point, CoordinateSystemConverter converter);

	/**
	 * Return the values of the given curve at the given point
	 * @param curve The curve
	 * @param point The point
	 * @return For each i, the i-th value is the value on the i-th fragment
	 */
	Point2D[] getCurveValuesAtPoint(Curve curve, Point2D point);

	/**
	 * Return the color of the given curve at the given point
	 * @param curve The curve
	 * @param point The point
	 * @return The color
	 */
	Color getColorAtPoint(Curve curve, Point2D point);

	/**
	 * Return the text shown in the tooltip for the given curve at the given point. The curve is
	 * the one in question, and the point is the point in question.
	 */
	Script getCurveTextAtPoint(Curve curve, Point2D point);

}
