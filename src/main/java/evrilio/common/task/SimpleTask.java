package evrilio.common.task;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base des tâches : {@link #run()} écrit sur {@link #whiteboard}, surveille {@link #stopped}
 * et positionne {@link #onError} puis {@link #finished}.
 */
public abstract class SimpleTask implements Task {
    /** Tableau de bord de la tâche. */
    protected volatile Whiteboard whiteboard;
    /** Positionné par {@link #stop()} ; le travail le consulte pour s'interrompre. */
    protected final AtomicBoolean stopped = new AtomicBoolean(false);
    /** Positionné quand la tâche est terminée. */
    protected volatile boolean finished;
    /** Positionné quand la tâche a échoué. */
    protected volatile boolean onError;
    /**
     * Read only through isStoppable; stop does not check it.
     */
    private final boolean stoppable;

    /**
     * Crée une tâche.
     *
     * @param stoppable vrai si l'utilisateur peut interrompre la tâche
     */
    protected SimpleTask(boolean stoppable) {
        this.stoppable = stoppable;
    }

    /** {@inheritDoc} */
    @Override
    public Task setWhiteboard(Whiteboard whiteboard) {
        // Returns this so calls can be chained; volatile makes the board visible to the thread
        // running the task.
        this.whiteboard = whiteboard;
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isFinished() {
        return finished;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isOnError() {
        return onError;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isStoppable() {
        return stoppable;
    }

    /** Demande l'arrêt : le travail s'interrompt à sa prochaine vérification, la tâche est terminée. */
    @Override
    public void stop() {
        stopped.set(true);
        // Marks the task finished at once, before the work notices the stop; onError is left
        // unchanged.
        finished = true;
    }
}
