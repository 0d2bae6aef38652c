package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * erreur si la longueur du tirant (libre et scellée) est nulle
 */
public class RealAnchorNullLengthError extends AbstractCachedControl<RealAnchor> {

    /**
     * constructeur
     * 
     * @param pRealAnchor le tirant à contrôler
     */
    public RealAnchorNullLengthError(RealAnchor pRealAnchor) {
        super(pRealAnchor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The sum is tested, not each length. Free 5 + sealed 0 passes, but 3 + (-3) sums to 0.0
        // and fails.
        return controllable.getUngroutedLength() + controllable.getGroutedLength() != 0.0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("longueur_tirant_zero_erreur"); //$NON-NLS-1$
    }
}
