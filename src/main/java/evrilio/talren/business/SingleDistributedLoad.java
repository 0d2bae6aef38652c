package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericDistributedLoad;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * This is the unmodifiable extension of <code>GeneralDistributedLoad</code> with only
 * single-situation specific getters.
 */
public interface SingleDistributedLoad extends SingleLoad, GenericDistributedLoad {
	/**
	 * Gives the 1st point of the distributed <i>load</i>.
	 * @return the 1st point of the distributed <i>load</i>
	 */
	public Point2D getPoint1();

	/**
	 * Gives the <i>value</i> of the 1st coordinate on the X-axis.
	 * @return the <i>value</i> of the 1st coordinate on the X-axis
	 */
	public double getPoint1X();

	/**
	 * Gives the <i>value</i> of the 1st coordinate on the Y-axis.
	 * 
	 * @return the <i>value</i> of the 1st coordinate on the Y-axis
	 */
	public double getPoint1Y();

	/**
	 * Computes the tail base point for the displacement painting (where the spanning line start).
	 * @param paintInfo the <i>PaintInfo</i> object to easily compute additional parameters
	 * @return the tail base point for the displacement painting (where the spanning line start)
	 */
	public Point2D getLeftTailPoint(PaintInfo paintInfo);

	/**
	 * Gives the <i>value</i> of the <i>load</i> at the 1st point.
	 * @return the <i>value</i> of the <i>load</i> at the 1st point
	 */
	@Override
	public double getQ1();

	/**
	 * Gives the 2nd point of the distributed <i>load</i>.
	 * @return the 2nd point of the distributed <i>load</i>
	 */
	public Point2D getPoint2();

	/**
	 * Gives the <i>value</i> of the 2nd coordinate on the X-axis.
	 * @return the <i>value</i> of the 2nd coordinate on the X-axis
	 */
	public double getPoint2X();

	/**
	 * Gives the <i>value</i> of the 2nd coordinate on the Y-axis.
	 * @return the <i>value</i> of the 2nd coordinate on the Y-axis
	 */
	public double getPoint2Y();

 	/**
 	 * Computes the tail base point for the displacement painting (where the spanning line end).
	 * @param paintInfo the <i>PaintInfo</i> object to easily compute additional parameters
	 * @return the tail base point for the displacement painting (where the spanning line end)
	 */
	public Point2D getRightTailPoint(PaintInfo paintInfo);
	
	/**
	 * Gives the <i>value</i> of the <i>load</i> at the 2nd point.
	 * @return the <i>value</i> of the <i>load</i> at the 2nd point
	 */
	@Override
	public double getQ2();
	
}
