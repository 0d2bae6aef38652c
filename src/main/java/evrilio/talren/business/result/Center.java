package evrilio.talren.business.result;

import evrilio.common.ImmutablePoint;

/**
 * Centre de surfaces de rupture (centre de cercles ou pôle de spirales) et plus petit coefficient de
 * sécurité obtenu autour de lui.
 */
public class Center {
    private final ImmutablePoint point;
    private final double fMin;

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

    /**
     * Equality and hash use only the point and ignore fMin, so two results for the same center are
     * equal. Centers relies on this in indexOf to find the entry to replace.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Center)) {
            return false;
        }
        return ((Center) obj).point.equals(point);
    }

    @Override
    public int hashCode() {
        return point.hashCode();
    }
}
