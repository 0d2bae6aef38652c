package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le rayon équivalent d'un clou de la famille est nul alors que Rsc est calculé avec qs
 */
public class NailFamilyNullEquivalentRadiusWarning extends AbstractCachedControl<NailFamily> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullEquivalentRadiusWarning(NailFamily pNailFamily) {
        super(pNailFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleNail nail : controllable) {
            if (nail.isRscCalculatedWithQs() && nail.getEquivalentRadius() == 0.0) {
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
        return Resource.getLabel("rayon_equivalent_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
