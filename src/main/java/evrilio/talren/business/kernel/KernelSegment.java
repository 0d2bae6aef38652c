package evrilio.talren.business.kernel;

import evrilio.talren.business.generic.GenericSegment;

/**
 * Segment de la géométrie compilée pour le noyau de calcul, entre deux points compilés.
 */
public class KernelSegment implements GenericSegment<KernelPoint> {

	/**
	 * Both ends are kept by reference. Consecutive segments of a compiled envelope share their
	 * common point.
	 */
	private final KernelPoint vertex1;
	private final KernelPoint vertex2;

	/**
	 * Crée un segment.
	 * @param vertex1 le premier point
	 * @param vertex2 le second point
	 */
	public KernelSegment(KernelPoint vertex1, KernelPoint vertex2) {
		this.vertex1 = vertex1;
		this.vertex2 = vertex2;
	}

	@Override
	public KernelPoint getVertex1() {
		return vertex1;
	}

	@Override
	public KernelPoint getVertex2() {
		return vertex2;
	}
}
