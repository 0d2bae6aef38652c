package evrilio.talren.gui.graph;

import javafx.scene.paint.Color;

import evrilio.common.Sequence;
import evrilio.talren.business.Unit;

/**
 * A curve inside a chart to view with an instance of ChartViewer. This is
 * the interface to implement by curve creators that do not want to use the
 * curve builder or cannot use it.
 * <p>
 * The usage to fit with this interface is: 1) create each fragment: one fragment
 * if it is a regular and unique function (no break of derivative), two fragments
 * if it is a calibration formula, many fragments if you want to show the real
 * values used by creating the curve 2) create the curve.
 * 
 */
public interface Curve {

	/**
	 * @return The naming allowing identification of the curve
	 */
	Naming getNaming();
	
	/**
	 * @return The unit for the curve
	 */
	Unit getUnit();
	
	/**
	 * Fragments belonging to the curve.
	 * @return a sequence of curve fragments
	 */
	Sequence<CurveFragment> getFragments();
	
	/** 
	 * Points of interest along the curve: abscissa, ordinate, text.
	 * @return a sequence of points of interest
	 */
	Sequence<CurveData> getDatas();
	
    /**
     * @return The color of the curve to show
     */
	Color getColor();

    /**
     * @return The style of the curve to show
     */
	CurveStyle getStyle();

    /**
     * The formatter that produces the text when a curve is selected.
     * 
     * @return The formatter, possibly null
     * @see Formatter
     */
	Formatter getFormatter();

	
    /**
     * @return True if the curve is shady
     */
	boolean isShady();


    /**
     * @return True if the curve is mirrored
     */
	boolean isMirrored();
	 
	 
    /**
     * @return An optional object attached by the user to the curve to show
     */
	Object getUserObject();
	
	/**
	 * @return True if one of the curve's members is an envelope
	 */
	boolean isEnvelope();
	

	 
} // End of interface
