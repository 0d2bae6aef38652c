package evrilio.talren.business.control;

import evrilio.talren.business.SingleStrut;
import evrilio.talren.business.StrutFamily;

/**
 * avertissement si la résistance d'un buton de la famille est nulle
 */
public class StrutFamilyNullTrWarning extends AbstractSingleActionControl<StrutFamily, SingleStrut> {

    /**
     * constructeur
     * 
     * @param pStrutFamily la famille de butons à contrôler
     */
    public StrutFamilyNullTrWarning(StrutFamily pStrutFamily) {
        // This reuses the rule for a single real strut, so families and struts warn alike.
        super(pStrutFamily, pStrutFamily, RealStrutNullTrWarning.RULE);
    }
}
