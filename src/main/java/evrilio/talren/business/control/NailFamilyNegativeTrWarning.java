package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la résistance à la traction saisie d'un clou de la famille est négative
 */
public class NailFamilyNegativeTrWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNegativeTrWarning(NailFamily pNailFamily) {
        // Shares RealNailNegativeTrWarning.RULE, so family and single-nail warnings always test
        // the same condition.
        super(pNailFamily, pNailFamily, RealNailNegativeTrWarning.RULE);
    }
}
