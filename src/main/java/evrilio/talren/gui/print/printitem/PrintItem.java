package evrilio.talren.gui.print.printitem;

import evrilio.talren.gui.print.Printable;
import evrilio.talren.gui.print.page.Page;

/**
 * Élément d'impression : une partie nommée d'un objet du modèle et ses pages.
 *
 * @param <P> type de l'objet imprimé
 */
public class PrintItem<P extends Printable<?>> {

    private final P printable;
    private final String name;
    private final Page[] pages;

    /**
     * Constructeur.
     * @param printable l'objet imprimé
     * @param name le nom de la partie imprimée
     * @param pages les pages
     */
    public PrintItem(P printable, String name, Page[] pages) {
        // The pages array is kept and later returned without copying, so a caller's changes to it
        // show in the item.
        this.printable = printable;
        this.name = name;
        this.pages = pages;
    }

    /** @return les pages */
    public Page[] getPages() {
        return pages;
    }

    /** Nom affiché dans l'assistant d'impression : l'objet et sa partie. */
    @Override
    public String toString() {
        // The printable must not be null. The text is the object's name and the part name joined
        // by an en dash.
        return printable.getName() + " \u2013 " + name;
    }
}
