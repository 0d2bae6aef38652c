package evrilio.common.projectinvestigator;

/**
 * Images que l'enquêteur de projets demande au logiciel.
 */
public enum ImageType {
    /** Horloge, premier état de l'animation d'attente. */
    CLOCK1_ICON,
    /** Horloge, deuxième état. */
    CLOCK2_ICON,
    /** Horloge, troisième état. */
    CLOCK3_ICON,
    /** Horloge, quatrième état. */
    CLOCK4_ICON,
    /** Ouverture d'un projet au hasard. */
    FEELING_LUCKY_ICON,
    /** Nouveau projet. */
    NEW_PROJECT_ICON,
    /** Ouverture d'un projet. */
    OPEN_PROJECT_ICON,
    /** Suppression de l'historique. */
    DELETE_HISTORY_ICON
}
