package evrilio.common.mesh;

/**
 * Destinataire des messages (avertissements, erreurs) émis pendant un calcul de maillage ou d'isovaleurs.
 */
public interface MessageReceiver {

    /** Transmet un message. */
    void postMessage(String message);
}
