package evrilio.common.task;

import java.awt.Color;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Styles d'affichage des textes d'un tableau de bord.
 */
public final class Styles {
    /** Texte courant. */
    public static final AttributeSet NORMAL_STYLE = style(Color.BLACK, false, false, null);
    /** Titre (phase, situation...). */
    public static final AttributeSet TITLE_STYLE = style(Color.BLACK, true, false, null);
    /** Erreur. */
    public static final AttributeSet ERROR_STYLE = style(new Color(200, 0, 0), true, false, null);
    /** Avertissement. */
    public static final AttributeSet WARNING_STYLE = style(new Color(200, 100, 0), false, false, null);
    /** Coefficient de sécurité minimal. */
    public static final AttributeSet F_MIN_STYLE = style(new Color(0, 0, 160), true, false, null);
    /** Coefficient de sécurité non analysé. */
    public static final AttributeSet UNANALYZED_SECURITY_COEFFICIENT_STYLE = style(new Color(0, 0, 160), true, true, null);
    /** Étape d'une boucle (assistants itératifs). */
    public static final AttributeSet LOOP_STYLE = style(new Color(90, 60, 20), false, true, null);
    /** Sortie console d'un programme externe. */
    public static final AttributeSet CONSOLE_STYLE = style(Color.DARK_GRAY, false, false, "Monospaced");

    private Styles() {
    }

    private static AttributeSet style(Color color, boolean bold, boolean italic, String family) {
        SimpleAttributeSet set = new SimpleAttributeSet();
        StyleConstants.setForeground(set, color);
        // Bold and italic are stored even when false. Text in this style is therefore plain unless
        // the style says otherwise.
        StyleConstants.setBold(set, bold);
        StyleConstants.setItalic(set, italic);
        // With no family given, the attribute stays unset and the text keeps the default font.
        if (family != null) {
            StyleConstants.setFontFamily(set, family);
        }
        // Every text using one of these constants shares this single instance. It is exposed only
        // through AttributeSet, which declares no setters.
        return set.copyAttributes();
    }
}
