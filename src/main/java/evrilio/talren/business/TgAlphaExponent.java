package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Exposant de tg α dans la méthode des perturbations.
 */
public enum TgAlphaExponent implements XMLExportableEnum<TgAlphaExponent> {

    /** Exposant 1. */
    EXPONENT_1("exposant_tg_alpha_1"),

    /** Exposant 2. */
    EXPONENT_2("exposant_tg_alpha_2");

    /**
     * Resource key of the label. toString looks it up on every call.
     */
    private final String key;

    TgAlphaExponent(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
