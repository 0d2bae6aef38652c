package evrilio.talren.business.control;

import evrilio.talren.business.NailFamily;
import evrilio.talren.business.SingleNail;

/**
 * erreur si le cisaillement imposé d'un clou de la famille est négatif
 */
public class NailFamilyNegativeImposedShearError extends AbstractSingleActionControl<NailFamily, SingleNail> {

    /**
     * constructeur
     * 
     * @param pNailFamily la famille de clous à contrôler
     */
    public NailFamilyNegativeImposedShearError(NailFamily pNailFamily) {
        // Shares RealNailNegativeImposedShearError.RULE, so family and single-nail errors always
        // test the same condition.
        super(pNailFamily, pNailFamily, RealNailNegativeImposedShearError.RULE);
    }
}
