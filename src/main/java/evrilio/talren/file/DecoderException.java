package evrilio.talren.file;

/**
 * Erreur de lecture d'un fichier : fichier importé (projet d'un autre format, maillage) ou fichier de résultats
 * du noyau de calcul. Son message dit ce qui n'a pu être lu et où ; sa cause est l'erreur d'origine s'il y en a une.
 */
public class DecoderException extends Exception {

    /**
     * Fixed because Exception is Serializable, so the serialized form does not depend on the
     * class's contents.
     */
    private static final long serialVersionUID = 1L;

    /** @param message ce qui n'a pu être lu, et où */
    public DecoderException(String message) {
        super(message);
    }

    /**
     * @param message ce qui n'a pu être lu, et où
     * @param cause l'erreur d'origine
     */
    public DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
