package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si l'inclinaison du clou est négative (il remonte dans le talus)
 */
public class RealNailNegativeAngleWarning extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNegativeAngleWarning} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.WARNING, "angle_clou_negatif_avertissement", //$NON-NLS-1$
            (nail, owner) -> nail.getAngle() >= 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNegativeAngleWarning(RealNail pRealNail) {
        // An angle of exactly 0.0 passes. Only a strictly negative inclination warns.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
