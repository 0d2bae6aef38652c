package evrilio.talren.business.control;

import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si l'inclinaison d'une bande de la famille est négative (elle remonte dans le talus)
 */
public class StripFamilyNegativeAngleWarning extends AbstractSingleActionControl<StripFamily, SingleStrip> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNegativeAngleWarning(StripFamily pStripFamily) {
        // This reuses the rule for a single real strip, so a family and a strip are judged by the
        // same criterion.
        super(pStripFamily, pStripFamily, RealStripNegativeAngleWarning.RULE);
    }
}
