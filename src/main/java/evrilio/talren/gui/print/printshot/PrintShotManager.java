package evrilio.talren.gui.print.printshot;

import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Prises de vue du projet ouvert, gardées d'une impression à l'autre et oubliées à sa fermeture.
 */
public class PrintShotManager {

    /**
     * Every access is synchronized on the manager, so shots may be added from any thread.
     */
    private final List2<PrintShot> printShots = new SmartList<>();

    /**
     * Ajoute une prise de vue.
     * @param printShot la prise de vue
     */
    public synchronized void add(PrintShot printShot) {
        printShots.add(printShot);
    }

    /**
     * Donne les prises de vue, dans l'ordre d'ajout.
     * @return une copie de la liste des prises de vue
     */
    public synchronized Sequence<PrintShot> getPrintShots() {
        // A copy, so callers can iterate while other threads add or clear.
        return new SmartList<>(printShots);
    }

    /** Oublie toutes les prises de vue. */
    public synchronized void clear() {
        printShots.clear();
    }
}
