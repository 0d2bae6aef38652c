package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;

/**
 * avertissement si la largeur de la bande est nulle
 */
public class RealStripNullWidthWarning extends AbstractSingleActionControl<RealStrip, SingleStrip> {

    /** la règle, partagée avec {@link StripFamilyNullWidthWarning} */
    static final Rule<SingleStrip, Object> RULE = new Rule<>(ControlGravity.WARNING, "largeur_bande_zero_avertissement", //$NON-NLS-1$
            (strip, owner) -> strip.getWidth() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNullWidthWarning(RealStrip pRealStrip) {
        // Only a width equal to 0.0 or -0.0 warns. Negative widths pass this rule, and so does
        // NaN, since NaN != 0.0 is true.
        super(pRealStrip, List.of(pRealStrip), RULE);
    }
}
