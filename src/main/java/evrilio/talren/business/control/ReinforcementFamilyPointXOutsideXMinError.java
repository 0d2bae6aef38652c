package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête d'un renforcement de la famille est à gauche de l'abscisse minimale du projet
 */
public class ReinforcementFamilyPointXOutsideXMinError extends AbstractCachedControl<ReinforcementFamily<?, ?>> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyPointXOutsideXMinError(ReinforcementFamily<?, ?> pReinforcementFamily) {
        super(pReinforcementFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleReinforcement reinforcement : controllable) {
            if (reinforcement.getPointX() < controllable.getProject().getXMin()) {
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
        return Resource.getLabel("x_renforcement_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
