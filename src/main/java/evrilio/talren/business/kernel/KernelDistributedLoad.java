package evrilio.talren.business.kernel;

import evrilio.talren.business.generic.GenericDistributedLoad;

/**
 * Distributed load built for the kernel. Points and segment are stored as given, without copying
 * or null checks.
 */
public class KernelDistributedLoad implements GenericDistributedLoad {

	/**
	 * Constructs a new distributed load
	 * @param point1  the first point (can't be null)
	 * @param q1  the intensity at the first point
	 * @param point2  the second point (can't be null)
	 * @param q2  the intensity at the second point
	 * @param angle  the distributed load's angle
	 * @param segment  the segment where the loaded area starts
	 */
	public KernelDistributedLoad(KernelPoint point1, double q1, KernelPoint point2, double q2, double angle, KernelSegment segment) {
		this.point1 = point1;
		this.q1 = q1;
		this.point2 = point2;
		this.q2 = q2;
		this.angle = angle;
		this.segment = segment;
	}

	public KernelPoint getPoint1() {
		return point1;
	}

	@Override
	public double getQ1() {
		return q1;
	}

	public KernelPoint getPoint2() {
		return point2;
	}

	@Override
	public double getQ2() {
		return q2;
	}

	@Override
	public double getAngle() {
		return angle;
	}

	/**
	 * Narrows the return type to KernelSegment, so callers holding this class need no cast.
	 */
	@Override
	public KernelSegment getSegment() {
		return segment;
	}

	private final KernelPoint point1;
	private final double q1;
	private final KernelPoint point2;
	private final double q2;
	private final double angle;
	private final KernelSegment segment;

}
