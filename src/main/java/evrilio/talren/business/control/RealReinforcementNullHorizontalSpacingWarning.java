package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealReinforcement;
import evrilio.talren.business.SingleReinforcement;

/**
 * avertissement si l'espacement horizontal du renforcement est nul
 */
public class RealReinforcementNullHorizontalSpacingWarning extends AbstractSingleActionControl<RealReinforcement, SingleReinforcement> {

    /** la règle, partagée avec {@link ReinforcementFamilyNullHorizontalSpacingWarning} */
    static final Rule<SingleReinforcement, Object> RULE = new Rule<>(ControlGravity.WARNING, "espacement_renforcement_zero_avertissement", //$NON-NLS-1$
            (reinforcement, owner) -> reinforcement.getHorizontalSpacing() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementNullHorizontalSpacingWarning(RealReinforcement pRealReinforcement) {
        // Only a spacing of exactly zero (or -0.0) warns. A negative spacing passes this control.
        super(pRealReinforcement, List.of(pRealReinforcement), RULE);
    }
}
