package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le frottement latéral limite Rsc saisi d'un clou de la famille est nul
 */
public class NailFamilyNullRscError extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullRscError(NailFamily pNailFamily) {
        // Shares RealNailNullRscError.RULE, so family and single-nail errors always test the same
        // condition.
        super(pNailFamily, pNailFamily, RealNailNullRscError.RULE);
    }
}
