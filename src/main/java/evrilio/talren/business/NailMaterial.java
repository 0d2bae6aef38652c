package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Matériau de la barre d'un clou.
 */
public enum NailMaterial implements XMLExportableEnum<NailMaterial> {

    /** Acier. */
    STEEL("materiau_acier"),
    /** Fibre de verre. */
    FIBERGLASS("materiau_fibre_verre");

    private final String labelKey;

    NailMaterial(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * Display text is looked up through Resource by key and depends on the language, so never
     * parse it back.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
