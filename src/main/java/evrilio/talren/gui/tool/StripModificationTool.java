package evrilio.talren.gui.tool;

import evrilio.talren.business.RealStrip;

/**
 * Outil de sélection des bandes et de déplacement de leur tête.
 */
public class StripModificationTool extends ReinforcementModificationTool<RealStrip> {

    /**
     * Restricts the tool to RealStrip; the label key names the type in the tooltip.
     */
    public StripModificationTool() {
        super(RealStrip.class, "strip_mini_icon.png", "bande");
    }
}
