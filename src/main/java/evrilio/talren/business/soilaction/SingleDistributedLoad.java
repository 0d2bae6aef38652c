/*
 * Read view of a load spread between two points, each with its own intensity: q1 at point 1 and q2
 * at point 2.
 */
package evrilio.talren.business.soilaction;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.soilaction.GenericDistributedLoad;
import evrilio.talren.business.paintinfo.PaintInfo;

public interface SingleDistributedLoad extends SingleLoad, GenericDistributedLoad {

	public Point2D getPoint1();

	public double getPoint1X();

	public double getPoint1Y();

	/**
	 * Tail points take paint info, unlike the plain coordinates, which need none.
	 */
	public Point2D getLeftTailPoint(final PaintInfo paintInfo);

	@Override
	public double getQ1();

	public Point2D getPoint2();

	public double getPoint2X();

	public double getPoint2Y();

	public Point2D getRightTailPoint(final PaintInfo paintInfo);

	@Override
	public double getQ2();
}
