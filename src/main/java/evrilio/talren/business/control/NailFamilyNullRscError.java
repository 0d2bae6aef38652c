package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le frottement latéral limite Rsc saisi d'un clou de la famille est nul
 */
public class NailFamilyNullRscError extends AbstractCachedControl<NailFamily> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullRscError(NailFamily pNailFamily) {
        super(pNailFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleNail nail : controllable) {
            if (!nail.isRscCalculatedWithQs() && nail.getRsc() == 0.0) {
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
