package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;

/**
 * erreur si la longueur de la bande est nulle
 */
public class RealStripNullLengthError extends AbstractSingleActionControl<RealStrip, SingleStrip> {

    /** la règle, partagée avec {@link StripFamilyNullLengthError} */
    static final Rule<SingleStrip, Object> RULE = new Rule<>(ControlGravity.ERROR, "longueur_bande_zero_erreur", //$NON-NLS-1$
            (strip, owner) -> strip.getLength() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullLengthError(RealStrip pRealStrip) {
        // Only an exact zero fails, and -0.0 counts as zero. A negative length or a tiny nonzero
        // one such as 1e-12 passes this rule.
        super(pRealStrip, List.of(pRealStrip), RULE);
    }
}
