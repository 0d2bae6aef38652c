package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête d'un renforcement de la famille est à droite de l'abscisse maximale du projet
 */
public class ReinforcementFamilyPointXOutsideXMaxError extends AbstractCachedControl<ReinforcementFamily<?, ?>> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyPointXOutsideXMaxError(ReinforcementFamily<?, ?> pReinforcementFamily) {
        super(pReinforcementFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleReinforcement reinforcement : controllable) {
            if (reinforcement.getPointX() > controllable.getProject().getXMax()) {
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
        return Resource.getLabel("x_renforcement_superieur_xmax_erreur"); //$NON-NLS-1$
    }
}
