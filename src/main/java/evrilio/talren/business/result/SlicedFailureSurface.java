package evrilio.talren.business.result;

import evrilio.common.Sequence;

/**
 * Surface de rupture calculée par une méthode des tranches : paramètres λ et µ (méthode des perturbations)
 * et tranches (lues à la demande).
 */
public abstract class SlicedFailureSurface extends FailureSurface {

    private final double lambda;
    private final double mu;
    /**
     * Not final and not taken from the builder. It stays null until setSlices is called, and
     * areSlicesRead reports exactly that; calling setSlices(null) marks the slices as unread
     * again.
     */
    private Sequence<double[]> slices;

    SlicedFailureSurface(FailureSurfaceBuilder builder) {
        super(builder);
        this.lambda = builder.lambda;
        this.mu = builder.mu;
    }

    /** @return le paramètre λ */
    public double getLambda() {
        return lambda;
    }

    /** @return le paramètre µ */
    public double getMu() {
        return mu;
    }

    /** @param slices les tranches lues, de gauche à droite (valeurs rangées comme dans {@link evrilio.talren.kernel.ResultDecoder}) */
    public void setSlices(Sequence<double[]> slices) {
        this.slices = slices;
    }

    /** @return les tranches lues, de gauche à droite (valeurs rangées comme dans {@link evrilio.talren.kernel.ResultDecoder}), ou null */
    public Sequence<double[]> getSlices() {
        return slices;
    }

    /** @return vrai si les tranches ont été lues */
    public boolean areSlicesRead() {
        return slices != null;
    }
}
