package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * avertissement si le moment de plastification du clou est nul alors que son cisaillement est calculé
 */
public class RealNailNullPlasticizationMomentWarning extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullPlasticizationMomentWarning(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return !controllable.getCalculationRule().isShearCalculatedWithWizard() || controllable.getPlasticizationMoment() != 0.0;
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
        return Resource.getLabel("moment_plastification_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
