package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * État limite d'une combinaison de calcul de mur.
 */
public enum LimitState implements XMLExportableEnum<LimitState> {

    /** État limite ultime. */
    ULTIMATE_LIMIT_STATE("etat_limite_ultime"),

    /** État limite de service. */
    SERVICEABILITY_LIMIT_STATE("etat_limite_service");

    /**
     * Resource key of the label. toString is for display, so it does not identify a constant.
     */
    private final String key;

    LimitState(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
