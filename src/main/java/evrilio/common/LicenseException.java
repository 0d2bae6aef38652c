package evrilio.common;

/** Signale qu'aucune licence valide n'est disponible pour l'action demandée. */
public class LicenseException extends Exception {

    /** Crée l'exception ; le message peut être null. */
    public LicenseException(String message) {
        // Only a message is carried, with no cause attached.
        super(message);
    }
}
