package evrilio.common;

/**
 * Erreur accompagnée d'un message destiné à l'utilisateur : le journal affiche ce message à la place de celui,
 * technique, de la cause.
 */
public class MessagedThrowable extends Exception {

    /** Crée l'erreur avec son message pour l'utilisateur et sa cause technique. */
    public MessagedThrowable(String message, Throwable cause) {
        // The message is the user text. The cause keeps the technical detail.
        super(message, cause);
    }
}
