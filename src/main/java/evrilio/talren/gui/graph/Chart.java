package evrilio.talren.gui.graph;

import evrilio.common.Sequence;

/**
 * A chart to draw / store inside a cell component. There can be no vertical axis.
 * 
 */
public interface Chart {

	/**
	 * Chart title, always present.
	 * @return the title
	 */
	ScriptPair getTitle();
	
	/**
	 * Curves belonging to the chart, possibly none; a defensive copy.
	 * 
	 * @return a sequence of curves
	 */
	Sequence<Curve> getCurves();
	
	/**
	 * Zones belonging to the chart, possibly none; a defensive copy.
	 * @return a sequence of zones
	 */
	Sequence<Zone> getZones();
	
	/**
	 * @return the horizontal axis name, or null for none
	 */
	Script getHorizontalAxisName();
	
	/**
	 * @return the vertical axis name, or null for none
	 */
	Script getVerticalAxisName();
	
	/**
	 * @return the horizontal axis logarithmic characteristic
	 */
	boolean isHorizontalAxisLogarithmic();

	/**
	 * @return the vertical axis logarithmic characteristic
	 */
	boolean isVerticalAxisLogarithmic();

	/**
	 * @return true if the vertical axis must be reversed.
	 */
	boolean isVerticalAxisReversed();

	/**
	 * Rules for the axis of the graph: min, max, both or none.
	 * @return the rules for the axis
	 */
	AxisRules getAxisRules();
	
	/**
	 * Knowing if there is an envelope in the chart.
	 * @return true if there is an envelope in the chart
	 */
	boolean isEnvelope();
	
	/**
	 * @return the additional drawings of the chart
	 */
	Sequence<AdditionalDrawing> getAdditionalDrawings();
	
	/**
	 * @return the tooltip feeder, or null for none
	 */
	TooltipFeeder getTooltipFeeder();

	
} // End of class
