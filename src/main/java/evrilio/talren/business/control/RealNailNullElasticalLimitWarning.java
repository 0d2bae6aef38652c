package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la limite élastique de l'acier du clou est nulle alors que Tr est précalculée
 */
public class RealNailNullElasticalLimitWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullElasticalLimitWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "limite_elastique_clou_zero_avertissement", //$NON-NLS-1$
            (nail, owner) -> !nail.isTrPrecalculated() || nail.getElasticalLimit() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullElasticalLimitWarning(RealNail pRealNail) {
        // The elastic limit is only checked when Tr is precalculated. Only exactly zero warns, and
        // a negative value passes.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
