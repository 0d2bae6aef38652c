package evrilio.talren.file;

import org.xml.sax.SAXException;

/**
 * Levée par un gestionnaire SAX pour arrêter la lecture d'un document dès qu'il y a trouvé ce qu'il cherchait
 * (la vignette d'un projet, par exemple) : ce n'est pas une erreur.
 */
public class StopParseException extends SAXException {

    /**
     * Fixed serialization version, since SAXException is serializable.
     */
    private static final long serialVersionUID = 1L;
}
