package evrilio.talren.business.control;

import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si la résistance à la traction d'une bande de la famille est nulle
 */
public class StripFamilyNullTrWarning extends AbstractSingleActionControl<StripFamily, SingleStrip> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullTrWarning(StripFamily pStripFamily) {
        // This reuses the rule for a single real strip, so families and single strips warn on the
        // same tensile resistance.
        super(pStripFamily, pStripFamily, RealStripNullTrWarning.RULE);
    }
}
