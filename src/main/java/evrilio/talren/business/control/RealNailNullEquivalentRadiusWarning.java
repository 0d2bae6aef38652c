package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * avertissement si le rayon équivalent du clou est nul alors que Rsc est calculé avec qs
 */
public class RealNailNullEquivalentRadiusWarning extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullEquivalentRadiusWarning(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return !controllable.isRscCalculatedWithQs() || controllable.getEquivalentRadius() != 0.0;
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
