package evrilio.common;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Réel double partagé entre fils d'exécution (par exemple un pourcentage d'avancement).
 */
public class AtomicDouble {

    /** Les bits de la valeur (Double.doubleToRawLongBits). */
    private final AtomicLong bits;

    /** Crée la valeur avec son contenu initial. */
    public AtomicDouble(final double initialValue) {
        // Raw bits keep every double exactly, -0.0 and NaN payloads included. Only single reads
        // and writes are atomic; read-modify-write sequences are not.
        bits = new AtomicLong(Double.doubleToRawLongBits(initialValue));
    }

    /** Renvoie la valeur courante. */
    public double get() {
        return Double.longBitsToDouble(bits.get());
    }

    /** Remplace la valeur courante. */
    public void set(final double value) {
        bits.set(Double.doubleToRawLongBits(value));
    }
}
