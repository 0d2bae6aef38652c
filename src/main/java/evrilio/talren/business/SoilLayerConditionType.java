package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Condition imposée aux surfaces de rupture d'une situation vis-à-vis d'une couche de sol.
 */
public enum SoilLayerConditionType implements XMLExportableEnum<SoilLayerConditionType> {

    /** Les surfaces doivent traverser la couche. */
    MANDATORY_PASSAGE("condition_passage_obligatoire"),

    /** Les surfaces ne doivent pas entrer dans la couche. */
    FORBIDDEN_PASSAGE("condition_passage_interdit");

    /**
     * A resource label key. toString returns the translated label, not the constant name, so it is
     * display text only.
     */
    private final String key;

    SoilLayerConditionType(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
