package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * avertissement si l'espacement horizontal d'un renforcement de la famille est nul
 */
public class ReinforcementFamilyNullHorizontalSpacingWarning extends AbstractCachedControl<ReinforcementFamily<?, ?>> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyNullHorizontalSpacingWarning(ReinforcementFamily<?, ?> pReinforcementFamily) {
        super(pReinforcementFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleReinforcement reinforcement : controllable) {
            if (reinforcement.getHorizontalSpacing() == 0.0) {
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
        return Resource.getLabel("espacement_renforcement_zero_avertissement"); //$NON-NLS-1$
    }
}
