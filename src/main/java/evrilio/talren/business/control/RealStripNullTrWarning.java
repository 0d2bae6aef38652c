package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;

/**
 * avertissement si la résistance à la traction de la bande est nulle
 */
public class RealStripNullTrWarning extends AbstractSingleActionControl<RealStrip, SingleStrip> {

    /** la règle, partagée avec {@link StripFamilyNullTrWarning} */
    static final Rule<SingleStrip, Object> RULE = new Rule<>(ControlGravity.WARNING, "tr_bande_zero_avertissement", //$NON-NLS-1$
            (strip, owner) -> strip.getTr() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullTrWarning(RealStrip pRealStrip) {
        // The tensile resistance is compared exactly with zero, so -0.0 warns too. A negative or
        // very small nonzero value passes without warning.
        super(pRealStrip, List.of(pRealStrip), RULE);
    }
}
