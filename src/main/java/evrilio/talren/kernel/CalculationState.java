package evrilio.talren.kernel;

/**
 * État de fin d'un calcul piloté par le noyau de calcul.
 */
public enum CalculationState {
    /** Le calcul s'est terminé normalement. */
    NORMAL_TERMINATION,
    /** Le noyau répond avec une version de protocole inconnue. */
    UNKNOWN_PROTOCOL_VERSION,
    /** Le noyau n'a pas pu lire les données envoyées (message -2). */
    KERNEL_PROTOCOL_ERROR,
    /** Le noyau a manqué de mémoire (message -4). */
    OUT_OF_MEMORY_ERROR,
    /** Erreur interne du noyau (messages -1 et -3). */
    KERNEL_INTERNAL_ERROR,
    /** Le noyau a envoyé un type de message inconnu. */
    UNKNOWN_MESSAGE_TYPE,
    /** Erreur de lecture des réponses du noyau. */
    INPUT_SOCKET_ERROR,
    /** Erreur d'envoi des données au noyau. */
    OUTPUT_SOCKET_ERROR
}
