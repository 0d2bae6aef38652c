package evrilio.talren.business.kernel;

import evrilio.talren.business.generic.GenericPoint;

/**
 * Point de la géométrie compilée pour le noyau de calcul.
 */
public class KernelPoint implements GenericPoint {

	/**
	 * Coordinates are set once, so a compiled point can be shared between segments.
	 */
	private final double x;
	private final double y;

	/**
	 * Crée un point.
	 * @param x l'abscisse
	 * @param y l'ordonnée
	 */
	public KernelPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}
}
