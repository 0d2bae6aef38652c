package evrilio.common;

/** Erreur de test, déclenchée volontairement pour vérifier le rapport d'erreur. */
public class EasterEggException extends RuntimeException {

    /** Crée l'erreur de test. */
    public EasterEggException() {
        // Not a MessagedThrowable, so the error dialog shows it with the internal error prefix.
        super("Test error (intentionally raised)");
    }
}
