package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.AnchorFamily;
import evrilio.talren.business.SingleAnchor;

/**
 * avertissement si l'inclinaison d'un tirant de la famille est nulle
 */
public class AnchorFamilyNullAngleWarning extends AbstractCachedControl<AnchorFamily> {

    /**
     * constructeur
     * 
     * @param pAnchorFamily la famille de tirants à contrôler
     */
    public AnchorFamilyNullAngleWarning(AnchorFamily pAnchorFamily) {
        super(pAnchorFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // One anchor with an angle of exactly zero fails the whole family; an empty family passes.
        // A tiny non-zero angle passes.
        for (SingleAnchor anchor : controllable) {
            if (anchor.getAngle() == 0.0) {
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
        return Resource.getLabel("angle_tirant_zero_avertissement"); //$NON-NLS-1$
    }
}
