package evrilio.common;

/** Signale qu'une action a été refusée ou annulée (par l'utilisateur ou faute de pouvoir être menée). */
public class VetoException extends Exception {

    /** Crée l'exception. */
    public VetoException() {
        // The message is fixed. The exception carries no reason for the veto.
        super("Action vetoed");
    }
}
