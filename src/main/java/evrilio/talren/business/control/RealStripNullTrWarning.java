package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * avertissement si la résistance à la traction de la bande est nulle
 */
public class RealStripNullTrWarning extends AbstractCachedControl<RealStrip> {

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullTrWarning(RealStrip pRealStrip) {
        super(pRealStrip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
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
        return Resource.getLabel("tr_bande_zero_avertissement"); //$NON-NLS-1$
    }
}
