package evrilio.talren.gui.tool;

import evrilio.talren.business.RealStrut;

/**
 * Outil de sélection des butons et de déplacement de leur tête.
 */
public class StrutModificationTool extends ReinforcementModificationTool<RealStrut> {

    /**
     * Restricts the tool to RealStrut; the label key names the type in the tooltip.
     */
    public StrutModificationTool() {
        super(RealStrut.class, "strut_mini_icon.png", "buton");
    }
}
