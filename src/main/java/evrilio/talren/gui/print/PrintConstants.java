package evrilio.talren.gui.print;

import java.awt.Font;

/**
 * Dimensions et polices des pages imprimées. Les pages sont dessinées à {@link #DPI} points par pouce sur une
 * feuille A4 ; à l'impression, {@link evrilio.talren.gui.print.page.AbstractPage#drawContent} les ramène aux 72
 * points par pouce de l'imprimante par son échelle de 0,765.
 */
public interface PrintConstants {

    /** Résolution du dessin des pages, en points par pouce : 72 / 0,765, une feuille A4 de 29,7 cm fait 1100 points. */
    double DPI = 72.0 / 0.765;

    /** Largeur d'une page à l'italienne (29,7 cm). */
    int TOTAL_WIDTH_LANDSCAPE = (int) fromCmToDpi(29.7);

    /** Hauteur d'une page à l'italienne (21 cm). */
    int TOTAL_HEIGHT_LANDSCAPE = (int) fromCmToDpi(21.0);

    /** Largeur d'une page à la française (21 cm). */
    int TOTAL_WIDTH_PORTRAIT = TOTAL_HEIGHT_LANDSCAPE;

    /** Hauteur d'une page à la française (29,7 cm). */
    int TOTAL_HEIGHT_PORTRAIT = TOTAL_WIDTH_LANDSCAPE;

    /** Police des titres du cartouche. */
    Font ARIAL_BOLD_15 = new Font("Arial", Font.BOLD, 15);

    /** Police des titres des pages. */
    Font ARIAL_BOLD_12 = new Font("Arial", Font.BOLD, 12);

    /** Police du texte du cartouche et des tableaux. */
    Font ARIAL_PLAIN_10 = new Font("Arial", Font.PLAIN, 10);

    /** Police du pied de page. */
    Font ARIAL_PLAIN_7 = new Font("Arial", Font.PLAIN, 7);

    /**
     * Convertit des centimètres en points du dessin des pages.
     * @param cm la longueur en centimètres
     * @return la longueur à {@link #DPI} points par pouce
     */
    static double fromCmToDpi(double cm) {
        // Centimetres to inches, then times DPI (about 94.12). For example, 29.7 cm gives about
        // 1100.5 points, truncated to 1100. 21 cm gives about 778.1, truncated to 778.
        return cm / 2.54 * DPI;
    }

    /**
     * Convertit des centimètres en points d'imprimante (72 par pouce).
     * @param cm la longueur en centimètres
     * @return la longueur à 72 points par pouce
     */
    static double fromCm72Dpi(double cm) {
        // For example, 21 cm gives about 595.3 points and 29.7 cm about 841.9, the usual A4 sheet
        // in printer points.
        return cm / 2.54 * 72.0;
    }
}
