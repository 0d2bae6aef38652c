/*
 * Holds a sized text to draw at point (x, y) with an orientation and a color. All fields are final
 * and set only by the constructor, and each getter returns its field unchanged.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

public class Text implements CurveData {

	private final SizedScript text;

	private final double x;

	private final double y;

	private final double orientation;

	private final Color color;

	public Text(SizedScript text, double x, double y, double orientation, Color color) {
		this.text = text;
		this.x = x;
		this.y = y;
		this.orientation = orientation;
		this.color = color;
	}

	@Override
	public SizedScript getText() { return text; }

	@Override
	public double getX() { return x; }

	@Override
	public double getY() { return y; }

	@Override
	public double getOrientation() { return orientation; }

	@Override
	public Color getColor() { return color; }

}
