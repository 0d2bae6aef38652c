package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * This is the unmodifiable extension of <code>GeneralReinforcement</code> with only
 * single-situation specific getters.
 */
public interface SingleReinforcement extends GeneralReinforcement, Activable {

	/**
	 * Gives the <i>reinforcement</i> point.
	 * @return the <i>reinforcement</i> point
	 */
	Point2D getPoint();

	/**
	 * Gives the <i>X</i> coordinate.
	 * @return the <i>X</i> coordinate
	 */
	double getPointX();

	/**
	 * Gives the <i>Y</i> coordinate.
	 * @return the <i>Y</i> coordinate
	 */
	double getPointY();

	/**
	 * Computes the tail base point for the displacement painting.
	 * @return the tail base point for the displacement painting
	 */
	Point2D getTailPoint();

	/**
	 * Gives the <b>horizontal spacing</b> (<i>X interval</i>) between 2 <i>reinforcement</i>'s.
	 * @return the <b>horizontal spacing</b> (<i>X interval</i>) between 2 <i>reinforcement</i>'s
	 */
	double getHorizontalSpacing();

	/**
	 * Gives the <b>angle</b> of the <i>reinforcement</i>.
	 * @return the<b> angle</b> of the <i>reinforcement</i>
	 */
	double getAngle();

	/**
	 * Gives the <i>spread base width</i> for the <i>project</i>.
	 * @return the<i> spread base width</i> for the <i>project</i>
	 */
	double getSpreadBaseWidth();

	/**
	 * Gives the spread angle.
	 * @return the spread angle
	 */
	double getSpreadAngle();
	
	/**
	 * Gives the <b>Tr</b> for the <i>reinforcement</i>.
	 * @return the <b>Tr</b> for the <i>reinforcement</i>
	 */
	double getTr();
	
	/**
	 * Computes the selection bounds around the head of the reinforcement, with the paint info
	 * supplying the additional painting parameters.
	 */
	SelectionBounds getHeadSelectionBounds(PaintInfo paintInfo);
	
	/**
	 * Gives the signature of the reinforcement. A signature is what a stage checks in
	 * isReinforcementEnabled, and what the situation uses to find the head stress process type of
	 * a nail.
	 */
	ReinforcementSignature getSignature();

}
