package evrilio.talren.gui.wizard;

import evrilio.common.Resource;

/**
 * Sens des glissements pris en compte par le calcul de Newmark sur un accélérogramme.
 */
public enum AccelerogramCalculationType {

    /** Glissements dans le sens positif seulement. */
    POSITIVE_DISPLACEMENTS("accelerogramme_deplacements_positifs", true, false),

    /** Glissements dans le sens négatif seulement. */
    NEGATIVE_DISPLACEMENTS("accelerogramme_deplacements_negatifs", false, true),

    /** Glissements dans les deux sens. */
    POSITIVE_AND_NEGATIVE_DISPLACEMENTS("accelerogramme_deplacements_positifs_negatifs", true, true);

    /**
     * Label resource key, looked up on every toString call rather than cached.
     */
    private final String key;

    /**
     * Only POSITIVE_AND_NEGATIVE_DISPLACEMENTS sets both flags; no constant leaves both false.
     */
    private final boolean positive;

    private final boolean negative;

    AccelerogramCalculationType(String key, boolean positive, boolean negative) {
        this.key = key;
        this.positive = positive;
        this.negative = negative;
    }

    /**
     * Indique si une accélération dépassant le seuil dans le sens positif déclenche un glissement.
     * @return vrai si les déplacements positifs sont calculés
     */
    public boolean calculatesPositiveDisplacements() {
        return positive;
    }

    /**
     * Indique si une accélération dépassant le seuil dans le sens négatif déclenche un glissement.
     * @return vrai si les déplacements négatifs sont calculés
     */
    public boolean calculatesNegativeDisplacements() {
        return negative;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        // Returns the translated label, not the constant name, so code that needs a stable
        // identifier should use name().
        return Resource.getLabel(key);
    }
}
