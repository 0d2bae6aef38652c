package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Traitement de l'effort en tête d'un clou dans une situation : ajusté automatiquement par le calcul,
 * ou imposé par l'utilisateur.
 */
public enum NailHeadStressProcessType implements XMLExportableEnum<NailHeadStressProcessType> {

    /** Effort en tête ajusté automatiquement. */
    AUTOMATIC_ADJUSTMENT("effort_tete_ajustement_automatique"),
    /** Effort en tête imposé. */
    IMPOSED("effort_tete_impose");

    private final String labelKey;

    NailHeadStressProcessType(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Returns the translated label, so the text changes with the language; compare or store values
     * by constant or name(), never by this string.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
