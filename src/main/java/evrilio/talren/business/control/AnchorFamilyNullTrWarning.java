package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.SingleAnchor;

/**
 * avertissement si la résistance à la traction d'un tirant de la famille est nulle
 */
public class AnchorFamilyNullTrWarning extends AbstractCachedControl<AnchorFamily> {

    /**
     * constructeur
     * 
     * @param pAnchorFamily la famille de tirants à contrôler
     */
    public AnchorFamilyNullTrWarning(AnchorFamily pAnchorFamily) {
        super(pAnchorFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleAnchor anchor : controllable) {
            // The comparison is exact: a Tr of 0.0 or -0.0 fails, any other value, even a negative
            // one, passes. One such anchor fails the family.
            if (anchor.getTr() == 0.0) {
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
        return Resource.getLabel("tr_tirant_zero_avertissement"); //$NON-NLS-1$
    }
}
