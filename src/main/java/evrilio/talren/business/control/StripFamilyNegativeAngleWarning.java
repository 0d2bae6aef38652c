package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si l'inclinaison d'une bande de la famille est négative (elle remonte dans le talus)
 */
public class StripFamilyNegativeAngleWarning extends AbstractCachedControl<StripFamily> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNegativeAngleWarning(StripFamily pStripFamily) {
        super(pStripFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleStrip strip : controllable) {
            if (strip.getAngle() < 0.0) {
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
        return Resource.getLabel("angle_bande_negatif_avertissement"); //$NON-NLS-1$
    }
}
