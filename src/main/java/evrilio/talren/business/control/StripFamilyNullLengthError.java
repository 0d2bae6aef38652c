package evrilio.talren.business.control;

import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * erreur si la longueur d'une bande de la famille est nulle
 */
public class StripFamilyNullLengthError extends AbstractSingleActionControl<StripFamily, SingleStrip> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullLengthError(StripFamily pStripFamily) {
        // This reuses the rule for a single real strip, so families and strips fail on the same
        // lengths.
        super(pStripFamily, pStripFamily, RealStripNullLengthError.RULE);
    }
}
