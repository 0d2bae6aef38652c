package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.RealNail;

/**
 * erreur si le cisaillement imposé du clou est négatif
 */
public class RealNailNegativeImposedShearError extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNegativeImposedShearError(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getCalculationRule() != NailCalculationRule.TCAL_CIMP || controllable.isVariableShear() || controllable.getImposedShear() >= 0.0;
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
        return Resource.getLabel("cisaillement_impose_clou_negatif_erreur"); //$NON-NLS-1$
    }
}
