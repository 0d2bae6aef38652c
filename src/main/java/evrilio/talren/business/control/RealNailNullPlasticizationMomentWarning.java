package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le moment de plastification du clou est nul alors que son cisaillement est calculé
 */
public class RealNailNullPlasticizationMomentWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullPlasticizationMomentWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "moment_plastification_clou_zero_avertissement", //$NON-NLS-1$
            (nail, owner) -> !nail.getCalculationRule().isShearCalculatedWithWizard() || nail.getPlasticizationMoment() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullPlasticizationMomentWarning(RealNail pRealNail) {
        // The moment is only checked when the calculation rule's isShearCalculatedWithWizard is
        // true. Only exactly zero warns, and a negative moment passes.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
