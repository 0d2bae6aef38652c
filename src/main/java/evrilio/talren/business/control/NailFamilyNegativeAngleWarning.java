package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si l'inclinaison d'un clou de la famille est négative (il remonte dans le talus)
 */
public class NailFamilyNegativeAngleWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNegativeAngleWarning(NailFamily pNailFamily) {
        // Shares RealNailNegativeAngleWarning.RULE, so family and single-nail warnings always test
        // the same condition.
        super(pNailFamily, pNailFamily, RealNailNegativeAngleWarning.RULE);
    }
}
