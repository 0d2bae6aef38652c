package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si la largeur d'une bande de la famille est nulle
 */
public class StripFamilyNullWidthWarning extends AbstractCachedControl<StripFamily> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullWidthWarning(StripFamily pStripFamily) {
        super(pStripFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleStrip strip : controllable) {
            if (strip.getWidth() == 0.0) {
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
        return Resource.getLabel("largeur_bande_zero_avertissement"); //$NON-NLS-1$
    }
}
