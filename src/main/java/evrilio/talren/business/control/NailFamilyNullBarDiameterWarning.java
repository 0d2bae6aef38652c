package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * avertissement si le diamètre de la barre d'un clou de la famille est nul alors que Tr est précalculée
 */
public class NailFamilyNullBarDiameterWarning extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNullBarDiameterWarning(NailFamily pNailFamily) {
        // Shares RealNailNullBarDiameterWarning.RULE, so family and single-nail warnings always
        // test the same condition.
        super(pNailFamily, pNailFamily, RealNailNullBarDiameterWarning.RULE);
    }
}
