package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealNail;

/**
 * avertissement si la limite élastique de l'acier du clou est nulle alors que Tr est précalculée
 */
public class RealNailNullElasticalLimitWarning extends AbstractCachedControl<RealNail> {

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullElasticalLimitWarning(RealNail pRealNail) {
        super(pRealNail);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return !controllable.isTrPrecalculated() || controllable.getElasticalLimit() != 0.0;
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
        return Resource.getLabel("limite_elastique_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
