/*
 * A zone for one soil layer. Y spans from baseCotation up to topCotation in the given color, and
 * both X bounds are NaN, so only the vertical range is defined.
 */
package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

public class SoilLayer implements Zone
{
	// Soil data
	private final double topCotation;
	private final double baseCotation;
	private final Color color;
	
	public SoilLayer(double topCotation, double baseCotation, Color color)
	{
		super();
		this.topCotation = topCotation;
		this.baseCotation = baseCotation;
		this.color = color;
	}

	@Override
	public double getMinX() 
	{
		return Double.NaN;
	}

	@Override
	public double getMaxX() 
	{
		return Double.NaN;
	}

	@Override
	public double getMinY() 
	{
		return baseCotation;
	}

	@Override
	public double getMaxY() 
	{
		return topCotation;
	}

	@Override
	public Color getColor() 
	{
		return color;
	}
}
