package evrilio.talren.business.control;

import evrilio.talren.business.SingleStrip;
import evrilio.talren.business.StripFamily;

/**
 * avertissement si la largeur d'une bande de la famille est nulle
 */
public class StripFamilyNullWidthWarning extends AbstractSingleActionControl<StripFamily, SingleStrip> {

    /**
     * constructeur
     * 
     * @param pStripFamily la famille de bandes à contrôler
     */
    public StripFamilyNullWidthWarning(StripFamily pStripFamily) {
        // This reuses the rule for a single real strip, so families and strips warn on the same
        // widths.
        super(pStripFamily, pStripFamily, RealStripNullWidthWarning.RULE);
    }
}
