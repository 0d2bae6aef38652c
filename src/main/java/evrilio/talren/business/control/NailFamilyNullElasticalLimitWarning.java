package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la limite élastique de l'acier d'un clou de la famille est nulle alors que Tr est précalculée
 */
public class NailFamilyNullElasticalLimitWarning extends AbstractCachedControl<NailFamily> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullElasticalLimitWarning(NailFamily pNailFamily) {
        super(pNailFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleNail nail : controllable) {
            if (nail.isTrPrecalculated() && nail.getElasticalLimit() == 0.0) {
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
        return Resource.getLabel("limite_elastique_clou_zero_avertissement"); //$NON-NLS-1$
    }
}
