package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Stage;

/**
 * erreur si la phase n'a pas de jeu de coefficients choisi alors que le cisaillement d'un de ses clous actifs est
 * calculé par l'assistant
 */
public class StageSafetyFactorSetNotSelectedError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageSafetyFactorSetNotSelectedError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Once a set is chosen, the nails do not need to be examined.
        if (controllable.getSelectedSafetyFactorSet() != null) {
            return true;
        }
        for (CompiledNail nail : controllable.getProject().getCompiledReinforcements(CompiledNail.class)) {
            // Both conditions are needed. Disabled nails, and nails whose shear is not computed by
            // the wizard, do not require a set.
            if (controllable.isReinforcementEnabled(nail.getSignature()) && nail.getCalculationRule().isShearCalculatedWithWizard()) {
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
        return Resource.getLabel("jeu_coefficients_non_choisi_erreur"); //$NON-NLS-1$
    }
}
