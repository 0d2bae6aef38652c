package evrilio.talren.gui.tool;

import evrilio.talren.business.RealAnchor;

/**
 * Outil de sélection des tirants et de déplacement de leur tête.
 */
public class AnchorModificationTool extends ReinforcementModificationTool<RealAnchor> {

    /**
     * Restricts the tool to RealAnchor; the label key names the type in the tooltip.
     */
    public AnchorModificationTool() {
        super(RealAnchor.class, "anchor_mini_icon.png", "tirant");
    }
}
