package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealStrut;

/**
 * avertissement si la résistance du buton est nulle
 */
public class RealStrutNullTrWarning extends AbstractCachedControl<RealStrut> {

    /**
     * constructeur
     * 
     * @param pRealStrut le buton à contrôler
     */
    public RealStrutNullTrWarning(RealStrut pRealStrut) {
        super(pRealStrut);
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
        return Resource.getLabel("tr_buton_zero_avertissement"); //$NON-NLS-1$
    }
}
