package evrilio.talren.gui;

import java.awt.Font;

/**
 * Polices utilisées pour les dessins de Talren.
 */
public final class TalrenFontPolicy
{
    /** Police standard des textes dessinés, dont on dérive les tailles voulues. */
    public static final Font STANDARD_FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 11);

    /**
     * Holds constants only and is never instantiated.
     */
    private TalrenFontPolicy()
    {
    }
}
