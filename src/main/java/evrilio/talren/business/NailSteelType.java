package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type d'armature en acier d'un clou, pour les vérifications selon l'Eurocode (réglage du projet).
 */
public enum NailSteelType implements XMLExportableEnum<NailSteelType> {

    /** Barre pleine. */
    BAR("acier_barre"),
    /** Tube. */
    TUBE("acier_tube");

    /**
     * Resource key, not display text. toString resolves it through Resource, so the constant name
     * is never shown.
     */
    private final String labelKey;

    NailSteelType(String labelKey) {
        this.labelKey = labelKey;
    }

    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
