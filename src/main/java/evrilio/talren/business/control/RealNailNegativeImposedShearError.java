package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.NailCalculationRule;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le cisaillement imposé du clou est négatif
 */
public class RealNailNegativeImposedShearError extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNegativeImposedShearError} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.ERROR, "cisaillement_impose_clou_negatif_erreur", //$NON-NLS-1$
            (nail, owner) -> nail.getCalculationRule() != NailCalculationRule.TCAL_CIMP || nail.isVariableShear() || nail.getImposedShear() >= 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNegativeImposedShearError(RealNail pRealNail) {
        // The rule only bites for TCAL_CIMP with a non-variable shear. Every other rule, or a
        // variable shear, always passes, and an imposed shear of 0.0 passes.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
