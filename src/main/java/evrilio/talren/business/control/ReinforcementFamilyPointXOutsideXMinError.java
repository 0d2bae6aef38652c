package evrilio.talren.business.control;

import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * erreur si la tête d'un renforcement de la famille est à gauche de l'abscisse minimale du projet
 */
public class ReinforcementFamilyPointXOutsideXMinError extends AbstractSingleActionControl<ReinforcementFamily<?, ?>, SingleReinforcement> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyPointXOutsideXMinError(ReinforcementFamily<?, ?> pReinforcementFamily) {
        // Each reinforcement of the family is tested with the same rule as the single
        // reinforcement control, so both report alike.
        super(pReinforcementFamily, pReinforcementFamily, RealReinforcementPointXOutsideXMinError.RULE);
    }
}
