package evrilio.common.task;

/**
 * Comportement d'un dialogue de tâches quand ses tâches sont terminées.
 */
public enum EndMode {
    /** Le dialogue se ferme toujours. */
    ALWAYS_CLOSE,
    /** Le dialogue se ferme sauf si une tâche a échoué. */
    CLOSE_IF_NOT_IN_ERROR,
    /** Le dialogue reste toujours ouvert. */
    ALWAYS_KEEP_OPENED
}
