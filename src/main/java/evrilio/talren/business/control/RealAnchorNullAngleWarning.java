package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * avertissement si l'inclinaison du tirant est nulle
 */
public class RealAnchorNullAngleWarning extends AbstractCachedControl<RealAnchor> {

    /**
     * constructeur
     * 
     * @param pRealAnchor le tirant à contrôler
     */
    public RealAnchorNullAngleWarning(RealAnchor pRealAnchor) {
        super(pRealAnchor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Only an inclination of exactly zero (or -0.0) warns. Both positive and negative angles
        // pass.
        return controllable.getAngle() != 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("angle_tirant_zero_avertissement"); //$NON-NLS-1$
    }
}
