package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.GraphicsPage;

/**
 * Élément d'impression des vues graphiques d'un objet.
 */
public class GraphicsPrintItem extends PrintItem<Printable<?>> {

    /**
     * Constructeur.
     * @param printable l'objet imprimé
     * @param name le nom de la partie imprimée
     * @param pages une page par vue graphique
     */
    public GraphicsPrintItem(Printable<?> printable, String name, GraphicsPage[] pages) {
        // Only the declared type of the pages differs from PrintItem: graphics pages, one for each
        // graphical view of the object.
        super(printable, name, pages);
    }
}
