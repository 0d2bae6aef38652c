package evrilio.talren.gui.print;

import evrilio.talren.gui.print.printitem.PrintItem;

/**
 * Objet du modèle qui peut être imprimé, par parties.
 *
 * @param <T> type des parties imprimables
 */
public interface Printable<T extends Enum<T>> {

    /**
     * Donne le nom de l'objet, repris dans les pages.
     * @return le nom
     */
    String getName();

    /**
     * Donne l'élément d'impression d'une partie de l'objet.
     * @param printType la partie
     * @return l'élément d'impression, avec ses pages
     */
    PrintItem<?> getPrintItem(T printType);
}
