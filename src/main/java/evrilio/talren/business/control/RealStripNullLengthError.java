package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrip;

/**
 * erreur si la longueur de la bande est nulle
 */
public class RealStripNullLengthError extends AbstractCachedControl<RealStrip> {

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullLengthError(RealStrip pRealStrip) {
        super(pRealStrip);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getLength() != 0.0;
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
        return Resource.getLabel("longueur_bande_zero_erreur"); //$NON-NLS-1$
    }
}
