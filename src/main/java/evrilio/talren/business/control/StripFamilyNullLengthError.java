package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * erreur si la longueur d'une bande de la famille est nulle
 */
public class StripFamilyNullLengthError extends AbstractCachedControl<StripFamily> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullLengthError(StripFamily pStripFamily) {
        super(pStripFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleStrip strip : controllable) {
            if (strip.getLength() == 0.0) {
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
        return Resource.getLabel("longueur_bande_zero_erreur"); //$NON-NLS-1$
    }
}
