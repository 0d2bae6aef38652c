package evrilio.talren.gui;

import java.awt.Color;

import org.jvnet.substance.skin.BusinessBlueSteelSkin;

/**
 * Habillage Substance de Talren, installé au démarrage par {@link Launcher}.
 */
public class TalrenSubstanceSkin extends BusinessBlueSteelSkin
{
    /** Blanc entièrement transparent : laisse voir le fond peint par l'habillage (lignes de tables). */
    public static final Color TRANSPARENT_WHITE = new Color(255, 255, 255, 0);

    /**
     * This is the name shown for this skin in place of the base skin's name.
     */
    @Override
    public String getDisplayName()
    {
        return "Talren";
    }
}
