package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealStrip;
import evrilio.talren.business.SingleStrip;

/**
 * avertissement si l'inclinaison de la bande est négative (elle remonte dans le talus)
 */
public class RealStripNegativeAngleWarning extends AbstractSingleActionControl<RealStrip, SingleStrip> {

    /** la règle, partagée avec {@link StripFamilyNegativeAngleWarning} */
    static final Rule<SingleStrip, Object> RULE = new Rule<>(ControlGravity.WARNING, "angle_bande_negatif_avertissement", //$NON-NLS-1$
            (strip, owner) -> strip.getAngle() >= 0.0);

    /**
     * constructeur
     * 
     * @param pRealStrip la bande à contrôler
     */
    public RealStripNegativeAngleWarning(RealStrip pRealStrip) {
        // A zero angle passes; only a strictly negative angle raises the warning. NaN also raises
        // it, because NaN >= 0.0 is false.
        super(pRealStrip, List.of(pRealStrip), RULE);
    }
}
