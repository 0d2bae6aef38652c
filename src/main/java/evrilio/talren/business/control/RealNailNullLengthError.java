package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.RealNail;
import evrilio.talren.business.SingleNail;

/**
 * erreur si la longueur du clou est nulle
 */
public class RealNailNullLengthError extends AbstractSingleActionControl<RealNail, SingleNail> {

    /** la règle, partagée avec {@link NailFamilyNullLengthError} */
    static final Rule<SingleNail, Object> RULE = new Rule<>(ControlGravity.ERROR, "longueur_clou_zero_erreur", //$NON-NLS-1$
            (nail, owner) -> nail.getLength() != 0.0);

    /**
     * constructeur
     * 
     * @param pRealNail le clou à contrôler
     */
    public RealNailNullLengthError(RealNail pRealNail) {
        // Only exactly zero fails. A negative length passes this control.
        super(pRealNail, List.of(pRealNail), RULE);
    }
}
