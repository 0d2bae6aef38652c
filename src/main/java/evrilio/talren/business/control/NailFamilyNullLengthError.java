package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si la longueur d'un clou de la famille est nulle
 */
public class NailFamilyNullLengthError extends AbstractCachedControl<NailFamily> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullLengthError(NailFamily pNailFamily) {
        super(pNailFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleNail nail : controllable) {
            if (nail.getLength() == 0.0) {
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
        return Resource.getLabel("longueur_clou_zero_erreur"); //$NON-NLS-1$
    }
}
