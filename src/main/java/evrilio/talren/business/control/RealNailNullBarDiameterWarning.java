package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * avertissement si le diamètre de la barre du clou est nul alors que Tr est précalculée
 */
public class RealNailNullBarDiameterWarning extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullBarDiameterWarning(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return !controllable.isTrPrecalculated() || controllable.getBarDiameter() != 0.0;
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
        return Resource.getLabel("diametre_barre_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
