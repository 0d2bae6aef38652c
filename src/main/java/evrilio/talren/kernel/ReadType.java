package evrilio.talren.kernel;

/**
 * Mode de lecture d'une valeur envoyée par le noyau de calcul.
 */
public enum ReadType {
    /** La valeur est seulement lue sur l'entrée. */
    SOCKET_INPUT_ONLY,
    /** La valeur est lue sur l'entrée et recopiée sur la sortie additionnelle (le fichier de résultats). */
    SOCKET_INPUT_AND_ADDITIONAL_OUTPUT
}
