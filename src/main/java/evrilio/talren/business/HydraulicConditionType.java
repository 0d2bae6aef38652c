package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de définition des pressions d'eau d'une phase.
 */
public enum HydraulicConditionType implements XMLExportableEnum<HydraulicConditionType> {

    /** Pas d'eau. */
    NOTHING("conditions_hydrauliques_aucune"),

    /** Nappe définie par ses points. */
    GROUNDWATER("conditions_hydrauliques_nappe"),

    /** Maillage de pressions interstitielles saisi ou importé. */
    INTERSTITIAL_PRESSURES_MESH("conditions_hydrauliques_maillage"),

    /** Maillage de pressions interstitielles calculé par écoulement. */
    CALCULATED_INTERSTITIAL_PRESSURE_MESH("conditions_hydrauliques_maillage_calcule"),

    /** Pressions données le long de la surface de rupture. */
    GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE("conditions_hydrauliques_le_long_surface");

    /**
     * This is the Resource key of the label shown to the user; toString looks it up on every call.
     */
    private final String key;

    HydraulicConditionType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        // The label is localized, so the constant itself, not this text, must be used to identify
        // the condition type.
        return Resource.getLabel(key);
    }
}
