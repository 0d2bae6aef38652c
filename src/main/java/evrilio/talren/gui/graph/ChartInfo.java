package evrilio.talren.gui.graph;

import javafx.geometry.Bounds;

/**
 * Informations about a chart / envelope / histo viewed in a ChartViewer,
 * according to the JavaFX model.
 * <p>
 * Pattern: Value Object, except first member, which is
 * assumed immutable.
 */
public class ChartInfo {

	/** In node dimension */
	private final Bounds curveBounds;

	/**
	 * These four are chart values, not node coordinates like curveBounds. They are stored as
	 * given, with no check that a min is below its max.
	 */
	private final double minX;
	
	private final double maxX;

	private final double minY;
	
	private final double maxY;
	
	/** The chart itself */
	private final Chart chart;
	

	/**
	 * Constructor.
	 * @param curveBounds The curve bounds
	 * @param minX The min X value in the chart
	 * @param maxX The max X value in the chart
	 * @param minY The min Y value in the chart
	 * @param maxY The max Y value in the chart
	 * @param chart The chart itself
	 */
	public ChartInfo(Bounds curveBounds,
					 double minX, double maxX, double minY, double maxY,
					 Chart chart) {
		// curveBounds and chart are kept by reference and are not copied.
		this.curveBounds = curveBounds;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.chart = chart;
	}

	/**
	 * @return The curve bounds
	 */
	public Bounds getCurveBounds() {
		return this.curveBounds;
	}

	/**
	 * @return The min X value in the chart
	 */
	public double getMinX() {
		return minX;
	}

	/**
	 * @return The max X value in the chart
	 */
	public double getMaxX() {
		return maxX;
	}

	/**
	 * @return The min Y value in the chart
	 */
	public double getMinY() {
		return minY;
	}

	/**
	 * @return The max Y value in the chart
	 */
	public double getMaxY() {
		return maxY;
	}

	/**
	 * @return the whole chart
	 */
	public Chart getChart() {
		return chart; 
	}
	

} // End of class
