package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le rayon équivalent d'un clou de la famille est nul alors que Rsc est calculé avec qs
 */
public class NailFamilyNullEquivalentRadiusWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullEquivalentRadiusWarning(NailFamily pNailFamily) {
        // Shares RealNailNullEquivalentRadiusWarning.RULE, so family and single-nail warnings
        // always test the same condition.
        super(pNailFamily, pNailFamily, RealNailNullEquivalentRadiusWarning.RULE);
    }
}
