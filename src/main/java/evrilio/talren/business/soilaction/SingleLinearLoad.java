/*
 * Read view of a load applied at one point, with intensity q, spread width and angle, and moment
 * m.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.soilaction.GenericLinearLoad;
import evrilio.talren.business.generic.soilaction.GenericMoment;
import evrilio.talren.business.paintinfo.PaintInfo;

public interface SingleLinearLoad extends SingleLoad, GenericLinearLoad, GenericMoment {

	@Override
	public Point2D getPoint();

	public double getPointX();

	public double getPointY();

	/**
	 * Unlike the point, the tail point needs paint info to be computed.
	 */
	public Point2D getTailPoint(final PaintInfo paintInfo);

	@Override
	public double getQ();

	@Override
	public double getSpreadBaseWidth();

	@Override
	public double getSpreadAngle();

	@Override
	public double getM();
}
