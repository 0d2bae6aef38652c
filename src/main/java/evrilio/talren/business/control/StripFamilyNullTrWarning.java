package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si la résistance à la traction d'une bande de la famille est nulle
 */
public class StripFamilyNullTrWarning extends AbstractCachedControl<StripFamily> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullTrWarning(StripFamily pStripFamily) {
        super(pStripFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleStrip strip : controllable) {
            if (strip.getTr() == 0.0) {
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
        return Resource.getLabel("tr_bande_zero_avertissement"); //$NON-NLS-1$
    }
}
