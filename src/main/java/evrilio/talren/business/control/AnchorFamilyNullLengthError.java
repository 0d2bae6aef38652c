package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.SingleAnchor;

/**
 * erreur si la longueur (libre et scellée) d'un tirant de la famille est nulle
 */
public class AnchorFamilyNullLengthError extends AbstractCachedControl<AnchorFamily> {

    /**
     * constructeur
     * 
     * @param pAnchorFamily la famille de tirants à contrôler
     */
    public AnchorFamilyNullLengthError(AnchorFamily pAnchorFamily) {
        super(pAnchorFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleAnchor anchor : controllable) {
            // Only the total is tested: a free length of 0 with a grouted length of 5 passes,
            // while both at 0 fail. An empty family passes.
            if (anchor.getUngroutedLength() + anchor.getGroutedLength() == 0.0) {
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
        return Resource.getLabel("longueur_tirant_zero_erreur"); //$NON-NLS-1$
    }
}
