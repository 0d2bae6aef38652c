package evrilio.common.projectinvestigator;

/**
 * Libellés que l'enquêteur de projets demande au logiciel.
 */
public enum MessageType {
    /** Libellé de l'action « nouveau projet ». */
    NEW_PROJECT_LABEL,
    /** Libellé de l'action « ouvrir un projet ». */
    OPEN_PROJECT_LABEL,
    /** Libellé de l'action « supprimer l'historique ». */
    DELETE_HISTORY_LABEL
}
