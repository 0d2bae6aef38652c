package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le rayon équivalent du clou est nul alors que Rsc est calculé avec qs
 */
public class RealNailNullEquivalentRadiusWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullEquivalentRadiusWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "rayon_equivalent_clou_zero_avertissement", //$NON-NLS-1$
            (nail, owner) -> !nail.isRscCalculatedWithQs() || nail.getEquivalentRadius() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullEquivalentRadiusWarning(RealNail pRealNail) {
        // The radius is only checked when Rsc is calculated with qs. RealNailNullRscError covers
        // the opposite branch.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
