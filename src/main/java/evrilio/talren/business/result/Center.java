package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

/**
 * Centre de surfaces de rupture (centre de cercles ou pôle de spirales) et plus petit coefficient de
 * sécurité obtenu autour de lui.
 */
public class Center {

    private final ImmutablePoint point;
    private final double fMin;

    /**
     * @param point le centre
     * @param fMin le plus petit coefficient de sécurité
     */
    Center(ImmutablePoint point, double fMin) {
        this.point = point;
        this.fMin = fMin;
    }

    /** @return le centre */
    public ImmutablePoint getPoint() {
        return point;
    }

    /** @return le plus petit coefficient de sécurité */
    public double getFMin() {
        return fMin;
    }
}
