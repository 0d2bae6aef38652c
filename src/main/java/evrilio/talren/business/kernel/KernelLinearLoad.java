package evrilio.talren.business.kernel;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericLinearLoad;

/**
 * Linear load built for the kernel. All values are stored exactly as given.
 */
public class KernelLinearLoad implements GenericLinearLoad {

	/**
	 * Constructs a new linear load
	 * @param point  the application point (can't be null)
	 * @param q  the intensity
	 * @param angle  the linear load's angle
	 * @param spreadBaseWidth  the spread base width
	 * @param spreadAngle  the spread angle
	 */
	public KernelLinearLoad(Point2D point, double q, double angle, double spreadBaseWidth, double spreadAngle) {
		// Point2D is mutable and is kept by reference, so the caller must not change it
		// afterwards.
		this.point = point;
		this.q = q;
		this.angle = angle;
		this.spreadBaseWidth = spreadBaseWidth;
		this.spreadAngle = spreadAngle;
	}

	@Override
	public Point2D getPoint() {
		return point;
	}

	@Override
	public double getQ() {
		return q;
	}

	@Override
	public double getAngle() {
		return angle;
	}

	@Override
	public double getSpreadBaseWidth() {
		return spreadBaseWidth;
	}

	@Override
	public double getSpreadAngle() {
		return spreadAngle;
	}

	private final Point2D point;
	private final double q;
	private final double angle;
	private final double spreadBaseWidth;
	private final double spreadAngle;

}
