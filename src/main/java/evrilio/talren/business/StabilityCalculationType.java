package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de calcul d'un projet : pente seule, ou pente avec un mur.
 */
public enum StabilityCalculationType implements XMLExportableEnum<StabilityCalculationType> {

    /** Calcul de stabilité de pente. */
    SLOPE_CALCULATION("calcul_pente"),

    /** Calcul de pente et de mur. */
    WALL_CALCULATION("calcul_mur");

    /**
     * A resource label key, so the displayed name follows the current language.
     */
    private final String key;

    StabilityCalculationType(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
