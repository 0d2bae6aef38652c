package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SingleStrut;
import evrilio.talren.business.StrutFamily;

/**
 * avertissement si la résistance d'un buton de la famille est nulle
 */
public class StrutFamilyNullTrWarning extends AbstractCachedControl<StrutFamily> {

    /**
     * constructeur
     * 
     * @param pStrutFamily la famille de butons à contrôler
     */
    public StrutFamilyNullTrWarning(StrutFamily pStrutFamily) {
        super(pStrutFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleStrut strut : controllable) {
            if (strut.getTr() == 0.0) {
                return false;
            }
        }
        return true;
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
