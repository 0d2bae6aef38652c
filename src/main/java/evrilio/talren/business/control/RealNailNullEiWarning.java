package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * avertissement si la rigidité en flexion EI du clou est nulle alors que son cisaillement est calculé
 */
public class RealNailNullEiWarning extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullEiWarning(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return !controllable.getCalculationRule().isShearCalculatedWithWizard() || controllable.getEi() != 0.0;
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
        return Resource.getLabel("ei_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
