package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Calcul mené par une situation d'un projet de mur.
 */
public enum WallStabilityCalculationType implements XMLExportableEnum<WallStabilityCalculationType> {

    /** Stabilité générale (calcul de pente). */
    GLOBAL_CALCULATION("calcul_mur_stabilite_generale"),

    /** Stabilité externe locale du mur. */
    LOCAL_EXTERNAL_CALCULATION("calcul_mur_stabilite_externe"),

    /** Stabilité interne du mur. */
    INTERNAL_CALCULATION("calcul_mur_stabilite_interne");

    private final String key;

    /**
     * The key is a resource label key, looked up again on every toString call.
     */
    WallStabilityCalculationType(String key) {
        this.key = key;
    }

    /**
     * Indique si le calcul porte sur le mur lui-même plutôt que sur la pente.
     * @return faux pour la stabilité générale
     */
    public boolean isWallCalculation() {
        // Any constant other than GLOBAL_CALCULATION counts, so a newly added constant is a wall
        // calculation by default.
        return this != GLOBAL_CALCULATION;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        // The label depends on the loaded resources, so it is not a stable identifier.
        return Resource.getLabel(key);
    }
}
