package evrilio.talren.business.control;

import evrilio.talren.business.ReinforcementFamily;
import evrilio.talren.business.SingleReinforcement;

/**
 * avertissement si l'espacement horizontal d'un renforcement de la famille est nul
 */
public class ReinforcementFamilyNullHorizontalSpacingWarning extends AbstractSingleActionControl<ReinforcementFamily<?, ?>, SingleReinforcement> {

    /**
     * constructeur
     * 
     * @param pReinforcementFamily la famille de renforcements à contrôler
     */
    public ReinforcementFamilyNullHorizontalSpacingWarning(ReinforcementFamily<?, ?> pReinforcementFamily) {
        // The family is passed where the real controls pass a one-element list, so each of its
        // reinforcements is checked with the same shared rule.
        super(pReinforcementFamily, pReinforcementFamily, RealReinforcementNullHorizontalSpacingWarning.RULE);
    }
}
