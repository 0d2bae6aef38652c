package evrilio.talren.business;

/**
 * Point painter helper intended for standard point painters.
 */
public interface StandardPointPainterHelper extends PainterHelper {
    /**
     * Angle currently rated best, given as an absolute rather than relative value.
     */
    double getCurrentBestAbsoluteAngle();
}
