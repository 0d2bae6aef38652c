package evrilio.common.task;

/**
 * Travail long exécuté dans un thread à part ({@link #run()}) pendant que l'interface affiche son
 * tableau de bord, appelle {@link #updateMessages()} pour l'avancement et peut demander l'arrêt.
 */
public interface Task extends Runnable {
    /**
     * Fixe le tableau de bord sur lequel la tâche écrit.
     *
     * @param whiteboard tableau de bord
     * @return cette tâche
     */
    Task setWhiteboard(Whiteboard whiteboard);

    /** Retourne vrai quand la tâche est terminée (normalement, sur erreur ou par arrêt). */
    boolean isFinished();

    /** Retourne vrai si la tâche s'est terminée sur une erreur. */
    boolean isOnError();

    /** Demande l'arrêt de la tâche au plus tôt. */
    void stop();

    /** Écrit l'avancement courant sur le tableau de bord (appelé par l'interface). */
    void updateMessages();

    /** Retourne vrai si l'utilisateur peut interrompre la tâche. */
    default boolean isStoppable() {
        // Every task can be stopped unless an implementation overrides this. stop() is still
        // declared on every task, whatever this returns.
        return true;
    }
}
