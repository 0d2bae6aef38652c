package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le diamètre de la barre du clou est nul alors que Tr est précalculée
 */
public class RealNailNullBarDiameterWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullBarDiameterWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "diametre_barre_clou_zero_avertissement", //$NON-NLS-1$
            (nail, owner) -> !nail.isTrPrecalculated() || nail.getBarDiameter() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullBarDiameterWarning(RealNail pRealNail) {
        // The diameter is only checked when Tr is precalculated. Only exactly zero warns, and a
        // negative diameter passes.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
