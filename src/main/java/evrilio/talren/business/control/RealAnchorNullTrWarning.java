package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealAnchor;

/**
 * avertissement si la résistance à la traction du tirant est nulle
 */
public class RealAnchorNullTrWarning extends AbstractCachedControl<RealAnchor> {

    /**
     * constructeur
     * 
     * @param pRealAnchor le tirant à contrôler
     */
    public RealAnchorNullTrWarning(RealAnchor pRealAnchor) {
        super(pRealAnchor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Only exactly zero warns. A negative Tr passes this control.
        return controllable.getTr() != 0.0;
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
        return Resource.getLabel("tr_tirant_zero_avertissement"); //$NON-NLS-1$
    }
}
