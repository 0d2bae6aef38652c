package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le cisaillement imposé d'un clou de la famille est négatif
 */
public class NailFamilyNegativeImposedShearError extends AbstractCachedControl<NailFamily> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNegativeImposedShearError(NailFamily pNailFamily) {
        super(pNailFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleNail nail : controllable) {
            if (nail.getCalculationRule() == NailCalculationRule.TCAL_CIMP && !nail.isVariableShear() && nail.getImposedShear() < 0.0) {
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
        return Resource.getLabel("cisaillement_impose_clou_negatif_erreur"); //$NON-NLS-1$
    }
}
