package evrilio.talren.gui.tool;

import evrilio.talren.business.RealNail;

/**
 * Outil de sélection des clous et de déplacement de leur tête.
 */
public class NailModificationTool extends ReinforcementModificationTool<RealNail> {

    /**
     * Restricts the tool to RealNail; the label key names the type in the tooltip.
     */
    public NailModificationTool() {
        super(RealNail.class, "nail_mini_icon.png", "clou");
    }
}
