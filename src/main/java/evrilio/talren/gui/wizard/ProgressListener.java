package evrilio.talren.gui.wizard;

/**
 * Écoute l'avancement d'un envoi.
 */
public interface ProgressListener {

    /**
     * Signale l'avancement de l'envoi.
     * @param progress l'avancement, en pourcentage (0 à 100)
     * @param transferredBytes le nombre d'octets déjà envoyés
     * @param totalBytes le nombre total d'octets à envoyer (-1 s'il n'est pas connu)
     */
    void progress(double progress, long transferredBytes, long totalBytes);
}
