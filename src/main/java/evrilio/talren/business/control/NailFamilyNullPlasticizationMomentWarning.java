package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le moment de plastification d'un clou de la famille est nul alors que son cisaillement est calculé
 */
public class NailFamilyNullPlasticizationMomentWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullPlasticizationMomentWarning(NailFamily pNailFamily) {
        // Shares RealNailNullPlasticizationMomentWarning.RULE, so the family and single-nail
        // warnings always test the same condition.
        super(pNailFamily, pNailFamily, RealNailNullPlasticizationMomentWarning.RULE);
    }
}
