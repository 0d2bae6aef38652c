package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la résistance à la traction saisie du clou est négative
 */
public class RealNailNegativeTrWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNegativeTrWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "tr_clou_negatif_avertissement", //$NON-NLS-1$
            (nail, owner) -> nail.isTrPrecalculated() || nail.getTr() >= 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNegativeTrWarning(RealNail pRealNail) {
        // When Tr is precalculated the entered Tr is ignored. Otherwise 0.0 passes and only a
        // negative value warns.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
