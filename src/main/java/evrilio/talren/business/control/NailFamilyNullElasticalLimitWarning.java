package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si la limite élastique de l'acier d'un clou de la famille est nulle alors que Tr est précalculée
 */
public class NailFamilyNullElasticalLimitWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullElasticalLimitWarning(NailFamily pNailFamily) {
        // Shares RealNailNullElasticalLimitWarning.RULE, so family and single-nail warnings always
        // test the same condition.
        super(pNailFamily, pNailFamily, RealNailNullElasticalLimitWarning.RULE);
    }
}
