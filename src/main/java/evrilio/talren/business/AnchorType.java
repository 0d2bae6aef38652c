package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type d'armature d'un tirant, pour les vérifications selon l'Eurocode (réglage du projet).
 */
public enum AnchorType implements XMLExportableEnum<AnchorType> {

    /** Tirant à barre. */
    BAR("tirant_barre"),
    /** Tirant à torons. */
    STRAND("tirant_torons");

    private final String labelKey;

    AnchorType(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * toString returns the localised label, so display code shows the resource text, not BAR or
     * STRAND.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
