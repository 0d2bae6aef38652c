package evrilio.talren.business;

import java.util.Objects;

/**
 * Clé de cache d'une enveloppe d'un {@link StandardProject} : enveloppe de substratum ou de talus, et phase.
 */
public final class StandardProjectKey implements EnvelopeCacheKey {

    private final boolean substratum;
    private final ReadOnlyStage stage;

    /**
     * Crée la clé.
     * @param substratum vrai pour l'enveloppe du substratum, faux pour celle du talus
     * @param stage la phase (null si l'enveloppe n'en dépend pas)
     */
    public StandardProjectKey(boolean substratum, ReadOnlyStage stage) {
        this.substratum = substratum;
        this.stage = stage;
    }

    @Override
    public boolean equals(Object o) {
        // The stage is compared by identity, not by equals, and a null stage matches only a null
        // stage.
        return o instanceof StandardProjectKey && ((StandardProjectKey) o).substratum == substratum
                && ((StandardProjectKey) o).stage == stage;
    }

    @Override
    public int hashCode() {
        // identityHashCode goes with the identity test in equals. A null stage hashes as 0.
        return Objects.hash(substratum, System.identityHashCode(stage));
    }
}
