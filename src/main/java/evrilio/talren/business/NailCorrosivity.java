package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Classe de corrosivité du sol vis-à-vis des clous, pour les vérifications selon l'Eurocode (réglage du projet).
 */
public enum NailCorrosivity implements XMLExportableEnum<NailCorrosivity> {

    /** Corrosivité faible. */
    LOW("corrosivite_faible"),
    /** Corrosivité moyenne. */
    MEDIUM("corrosivite_moyenne"),
    /** Corrosivité forte. */
    HIGH("corrosivite_forte"),
    /** Corrosivité très forte. */
    VERY_HIGH("corrosivite_tres_forte");

    private final String labelKey;

    NailCorrosivity(String labelKey) {
        this.labelKey = labelKey;
    }

    @Override
    public String toString() {
        // Returns the label from the resources, which is for display only; compare and store the
        // constant itself.
        return Resource.getLabel(labelKey);
    }
}
