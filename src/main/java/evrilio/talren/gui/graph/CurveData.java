package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

/**
 * Information inside a curve to set up, including some
 * useful text shown at an information point.
 */
public interface CurveData {
	
	/**
	 * The text item to print.
	 * @return The text item to print
	 */
	SizedScript getText();

	/**
	 * The x coordinate of the middle point where to write the text.
	 * @return The x coordinate of the text middle point
	 */
	double getX();

	/**
	 * The y coordinate of the middle point where to write the text.
	 * @return The y coordinate of the text middle point
	 */
	double getY();

	/**
	 * @return The text orientation
	 */
	double getOrientation();

	/**
	 * @return The color of the text
	 */
	Color getColor();

	
} // End of class
