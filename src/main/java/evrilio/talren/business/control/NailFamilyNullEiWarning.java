package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la rigidité en flexion EI d'un clou de la famille est nulle alors que son cisaillement est calculé
 */
public class NailFamilyNullEiWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullEiWarning(NailFamily pNailFamily) {
        // Shares RealNailNullEiWarning.RULE, so family and single-nail warnings always test the
        // same condition.
        super(pNailFamily, pNailFamily, RealNailNullEiWarning.RULE);
    }
}
