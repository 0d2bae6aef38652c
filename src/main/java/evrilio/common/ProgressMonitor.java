package evrilio.common;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Suivi d'un traitement long : avancement en pourcentage (0 à 100) publié par le traitement et lu par l'affichage,
 * et demande d'arrêt lue dans un drapeau partagé.
 */
public class ProgressMonitor {

    /**
     * The caller owns the flag and raises it to ask for a stop. This class only reads it.
     */
    private final AtomicBoolean stopped;
    /**
     * volatile so the display thread sees the last value written by the worker, without locking.
     */
    private volatile double percentage;

    /** Crée le suivi ; le traitement doit s'arrêter dès que le drapeau donné passe à vrai. */
    public ProgressMonitor(AtomicBoolean stopped) {
        this.stopped = stopped;
    }

    /** Indique si l'arrêt du traitement est demandé. */
    public boolean isStopped() {
        return stopped.get();
    }

    /** Marque le début du traitement (avancement à 0) ; renvoie this. */
    public ProgressMonitor setStarted() {
        percentage = 0.0;
        return this;
    }

    /** Publie l'avancement, ramené dans [0 ; 100] ; renvoie this. */
    public ProgressMonitor setPercentage(double percentage) {
        // Values out of range are brought back, so a published 120 reads as 100.
        this.percentage = Tools.restrict(percentage, 0.0, 100.0);
        return this;
    }

    /** L'avancement publié, en pourcentage. */
    public double getPercentage() {
        return percentage;
    }

    /** Marque la fin du traitement (avancement à 100) ; renvoie this. */
    public ProgressMonitor setFinished() {
        percentage = 100.0;
        return this;
    }
}
