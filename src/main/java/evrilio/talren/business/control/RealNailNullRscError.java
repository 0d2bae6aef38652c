package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * erreur si le frottement latéral limite Rsc saisi du clou est nul
 */
public class RealNailNullRscError extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullRscError(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.isRscCalculatedWithQs() || controllable.getRsc() != 0.0;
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
        return Resource.getLabel("rsc_clou_zero_erreur"); //$NON-NLS-1$
    }
}
