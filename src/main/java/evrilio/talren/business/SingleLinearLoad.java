package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericLinearLoad;
import evrilio.talren.business.generic.GenericMoment;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * This is the unmodifiable extension of <code>GeneralLinearLoad</code> with only
 * single-situation specific getters.
 */
public interface SingleLinearLoad extends SingleLoad, GenericLinearLoad, GenericMoment {

	/**
	 * Gives the point of the load.
	 */
	@Override
	public Point2D getPoint();

	public double getPointX();

	public double getPointY();

	/**
	 * Computes the tail base point for the displacement painting, with the paint info supplying
	 * additional parameters.
	 */
	public Point2D getTailPoint(PaintInfo paintInfo);

	/**
	 * Gives the value of the load at its point.
	 */
	@Override
	public double getQ();

	/**
	 * Gives the <i>spread base width</i> of the <i>load</i>.
	 * @return the <i>spread base width</i> of the <i>load</i>
	 */
	@Override
	public double getSpreadBaseWidth();

	@Override
	public double getSpreadAngle();

	/**
	 * Gives the moment of the load.
	 */
	@Override
	public double getM();

	
}
