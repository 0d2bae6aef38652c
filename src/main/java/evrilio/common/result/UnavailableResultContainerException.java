package evrilio.common.result;

import java.io.File;
import java.io.IOException;

import evrilio.common.xml.SmartElement;

/**
 * Levée quand un conteneur de résultats est déjà tenu (verrouillé) par un autre programme ou une autre
 * ouverture.
 */
public class UnavailableResultContainerException extends IOException {

    /**
     * Transient: left out when the exception is serialized, so getLockInfo then returns null.
     */
    private final transient SmartElement lockInfo;

    /**
     * @param file le fichier du conteneur
     * @param lockInfo l'élément {@code lock} décrivant le détenteur (attributs {@code userName} et
     *        {@code systemName}), ou null s'il est inconnu
     */
    public UnavailableResultContainerException(File file, SmartElement lockInfo) {
        super("Result container already in use: " + file.getAbsolutePath());
        this.lockInfo = lockInfo;
    }

    /** Renvoie la description du détenteur du verrou, ou null si elle est inconnue. */
    public SmartElement getLockInfo() {
        return lockInfo;
    }
}
