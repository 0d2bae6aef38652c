/*
 * Holds a moment value m and its application point in final fields and returns both through the
 * GenericMoment getters.
 */
package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericMoment;

public class KernelMoment implements GenericMoment {

	public KernelMoment(Point2D point, double m) {
		this.point = point;
		this.m = m;
	}

	@Override
	public Point2D getPoint() {
		return point;
	}

	@Override
	public double getM() {
		return m;
	}

	private final Point2D point;
	private final double m;

}
