package evrilio.talren.business;

import evrilio.common.ImmutablePoint;

/**
 * Pressure/potential value associated with a point of the interstitial pressure diagram,
 * with an optional error. An undefined value is stored as {@link Double#NaN NaN}.<br>
 * This object is immutable.
 */
public class InterstitialPressureDiagramValue {
    
    private final ImmutablePoint point;
    private final double localAbscissa;
    private final InterstitialPressureDiagramValueError error;
    private final double pressure;
    private final double potential;
    
    /**
     * No error; NaN passed for pressure or potential is treated as undefined.
     */
    public InterstitialPressureDiagramValue(ImmutablePoint point, double localAbscissa, double pressure, double potential) {
        this(point, localAbscissa, null, pressure, potential);
    }
    
    /**
     * Leaves the pressure undefined (NaN), so getPressure returns 0 and toString omits it.
     */
    public InterstitialPressureDiagramValue(ImmutablePoint point, double localAbscissa, 
            InterstitialPressureDiagramValueError error, double potential) {
        this(point, localAbscissa, error, Double.NaN, potential);
    }

    private InterstitialPressureDiagramValue(ImmutablePoint point, double localAbscissa, 
            InterstitialPressureDiagramValueError error, double pressure, double potential) {
        this.point = point;
        this.localAbscissa = localAbscissa;
        this.error = error;
        this.pressure = pressure;
        this.potential = potential;
    }

    /**
     * Gives the position of the corresponding point.
     * @return The ImmutablePoint corresponding to the given point.
     */
    public ImmutablePoint getPoint() {
        return point;
    }

    /**
     * Gives the local abscissa of the corresponding point.
     * @return The local abscissa of the given point.
     */
    public double getLocalAbscissa() {
        return localAbscissa;
    }

    /**
     * Gives the error type corresponding to the given point.
     * @return An {@link InterstitialPressureDiagramValueError}
     * or {@code null} if there is no error.
     */
    public InterstitialPressureDiagramValue getErrorOwner() {
        // Always returns this object itself.
        return this;
    }

    /**
     * Null when built without an error.
     */
    public InterstitialPressureDiagramValueError getError() {
        return error;
    }

    /**
     * Gives the pressure value corresponding to the given point.
     * @return The pressure at this point, or 0 if it is undefined.
     */
    public double getPressure() {
        // An undefined pressure reads as 0, which cannot be told apart from a real zero here.
        return Double.isNaN(pressure) ? 0. : pressure;
    }

    /**
     * Gives the hydraulic potential value corresponding to the given point.
     * @return The hydraulic potential at this point, or 0 if it is undefined.
     */
    public double getPotential() {
        return Double.isNaN(potential) ? 0. : potential;
    }
    
    /**
     * Returns a String containing the point values, the pressure and the
     * potential (the error is added if necessary).
     * @return a little description of this object.
     */
    @Override
    public String toString() {
        
        // The point must not be null, since it is dereferenced here.
        String string = this.point.toString();
        if(this.error != null) string += " error=" + this.error.toString();
        if(!Double.isNaN(pressure)) string += " pressure=" + pressure;
        if(!Double.isNaN(potential)) string += " potential=" + potential;
        return string;
    }
}
