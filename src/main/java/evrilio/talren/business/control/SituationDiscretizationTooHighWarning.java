package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;

/**
 * avertissement si la discrétisation dépasse la valeur maximale en calcul à la rupture
 */
public class SituationDiscretizationTooHighWarning extends AbstractCachedControl<Situation> {

    /** la valeur max de discrétisation */
    private static final int DISCRETIZATION_MAX = 1000;

    /**
     * constructeur
     * 
     * @param pSituation la situation à contrôler
     */
    public SituationDiscretizationTooHighWarning(Situation pSituation) {
        super(pSituation);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The limit applies only to yield design calculations. Every other method passes.
        if (controllable.getCalculationMethod() != CalculationMethod.YIELD_DESIGN) {
            return true;
        }

        // Exactly 1000 passes. 1001 and above trigger the warning.
        return controllable.getDiscretization() <= DISCRETIZATION_MAX;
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
        return Resource.getLabel("discretisation_trop_grande_avertissement"); //$NON-NLS-1$
    }
}
