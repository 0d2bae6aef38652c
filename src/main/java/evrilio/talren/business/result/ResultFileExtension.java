package evrilio.talren.business.result;

/**
 * Extension d'un fichier de résultats d'une situation (fichier « numéro de série + extension »).
 */
public interface ResultFileExtension {

    /** @return l'extension, point compris */
    String getStringExtension();
}
