package evrilio.talren.business.control;

import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête d'un renforcement de la famille est à droite de l'abscisse maximale du projet
 */
public class ReinforcementFamilyPointXOutsideXMaxError extends AbstractSingleActionControl<ReinforcementFamily<?, ?>, SingleReinforcement> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyPointXOutsideXMaxError(ReinforcementFamily<?, ?> pReinforcementFamily) {
        // The family is the collection checked, so every reinforcement head of the family is
        // tested against the rule of the single reinforcement control.
        super(pReinforcementFamily, pReinforcementFamily, RealReinforcementPointXOutsideXMaxError.RULE);
    }
}
