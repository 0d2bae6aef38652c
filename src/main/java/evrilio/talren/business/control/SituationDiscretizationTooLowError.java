package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

/**
 * erreur si la discrétisation est inférieure à la valeur minimale en calcul à la rupture
 */
public class SituationDiscretizationTooLowError extends AbstractCachedControl<Situation> {

    /** la discrétisation minimale */
    private static final int DISCRETIZATION_MIN = 2;

    /**
     * constructeur
     * 
     * @param pSituation la situation à contrôler
     */
    public SituationDiscretizationTooLowError(Situation pSituation) {
        super(pSituation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The minimum applies only to yield design calculations. Every other method passes.
        if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            return true;
        }

        // Exactly 2 passes. 1, 0 and negative values are errors.
        return controllable.getDiscretization() >= DISCRETIZATION_MIN;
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
        return Resource.getLabel("discretisation_trop_petite_erreur"); //$NON-NLS-1$
    }
}
