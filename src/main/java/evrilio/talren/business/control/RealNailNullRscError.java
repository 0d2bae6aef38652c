package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le frottement latéral limite Rsc saisi du clou est nul
 */
public class RealNailNullRscError extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullRscError} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.ERROR, "rsc_clou_zero_erreur", //$NON-NLS-1$
            (nail, owner) -> nail.isRscCalculatedWithQs() || nail.getRsc() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullRscError(RealNail pRealNail) {
        // The entered Rsc is only checked when Rsc is not calculated with qs. This is the opposite
        // branch to the equivalent-radius warning.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
