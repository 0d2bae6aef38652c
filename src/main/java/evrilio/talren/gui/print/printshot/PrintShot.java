package evrilio.talren.gui.print.printshot;

import evrilio.talren.gui.print.Printable;

/**
 * Prise de vue destinée à l'impression : ce qu'il faut imprimer d'un objet du modèle.
 */
public interface PrintShot {

    /**
     * Donne l'objet dont la vue est prise.
     * @return l'objet imprimé
     */
    Printable<?> getPrintable();
}
