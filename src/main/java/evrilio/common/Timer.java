package evrilio.common;

/** Chronomètre de mise au point, propre à chaque fil : {@link #start()} puis {@link #stop(String)}. */
public final class Timer {

    /**
     * Each thread has its own start time. A second start before a stop overwrites the first.
     */
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    private Timer() {
    }

    /** Démarre le chronomètre du fil courant. */
    public static void start() {
        START.set(System.nanoTime());
    }

    /**
     * Arrête le chronomètre du fil courant et journalise (niveau debug) la durée écoulée sous le libellé donné ;
     * rien n'est journalisé si le libellé est null ou si le chronomètre n'a pas été démarré.
     */
    public static void stop(String label) {
        Long start = START.get();
        // The value is cleared before logging, so each start serves exactly one stop.
        START.remove();
        if (label != null && start != null) {
            // Integer division truncates: 1_999_999 ns is logged as 1 ms.
            Common.getLogger().debug(label + " : " + (System.nanoTime() - start) / 1_000_000 + " ms");
        }
    }
}
