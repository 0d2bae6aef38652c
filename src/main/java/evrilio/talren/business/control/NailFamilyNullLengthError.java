package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si la longueur d'un clou de la famille est nulle
 */
public class NailFamilyNullLengthError extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullLengthError(NailFamily pNailFamily) {
        // Shares RealNailNullLengthError.RULE, so family and single-nail errors always test the
        // same condition.
        super(pNailFamily, pNailFamily, RealNailNullLengthError.RULE);
    }
}
