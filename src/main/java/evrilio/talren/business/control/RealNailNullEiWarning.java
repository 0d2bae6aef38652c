package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la rigidité en flexion EI du clou est nulle alors que son cisaillement est calculé
 */
public class RealNailNullEiWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullEiWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "ei_clou_zero_avertissement", //$NON-NLS-1$
            (nail, owner) -> !nail.getCalculationRule().isShearCalculatedWithWizard() || nail.getEi() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullEiWarning(RealNail pRealNail) {
        // EI is only checked when the calculation rule's isShearCalculatedWithWizard is true. Only
        // exactly zero warns.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
