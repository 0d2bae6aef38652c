package evrilio.talren.gui.print.page;

import java.awt.Graphics2D;

import evrilio.talren.gui.print.PrintConstants;
import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.Report;
import evrilio.talren.gui.print.StringDrawingMethod;

/**
 * Page imprimable d'un objet du modèle : elle se dessine à l'écran (aperçu) ou sur l'imprimante, dans
 * son orientation, avec son cartouche.
 */
public interface Page extends PrintConstants, java.awt.print.Printable {

    /**
     * Donne l'objet imprimé par cette page.
     * @return l'objet imprimé
     */
    Printable<?> getPrintable();

    /**
     * Donne l'orientation de la page.
     * @return {@link java.awt.print.PageFormat#PORTRAIT} ou {@link java.awt.print.PageFormat#LANDSCAPE}
     */
    int getOrientation();

    /**
     * Dessine la page entière : fond, cadre, cartouche, contenu et, hors licence, filigrane.
     * @param g2d le contexte graphique
     * @param pageIndex le rang de la page dans le document
     * @param pageCount le nombre de pages du document
     * @param preview vrai pour l'aperçu à l'écran, faux pour l'imprimante
     * @param stringDrawingMethod la manière d'écrire les textes
     */
    void drawContent(Graphics2D g2d, int pageIndex, int pageCount, boolean preview, StringDrawingMethod stringDrawingMethod);

    /**
     * Dessine le contenu propre de la page, dans la zone au-dessus du cartouche.
     * @param g2d le contexte graphique
     * @param stringDrawingMethod la manière d'écrire les textes
     */
    void draw(Graphics2D g2d, StringDrawingMethod stringDrawingMethod);

    /**
     * Rattache la page au document imprimé.
     * @param report le document
     */
    void setReport(Report report);
}
