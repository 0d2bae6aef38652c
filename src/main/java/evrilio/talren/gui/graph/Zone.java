package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

/**
 * Represents a delimited zone (using minimum and maximum on x- and y-axis) with a unique color.
 */
public interface Zone {

	/**
	 * The zone spans getMinX to getMaxX horizontally and getMinY to getMaxY vertically.
	 */
	double getMinX();
	double getMaxX();
	double getMinY();
	double getMaxY();
	Color getColor();

}
