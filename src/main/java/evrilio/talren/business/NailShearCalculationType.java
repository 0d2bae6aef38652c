package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de chargement du clou dans l'assistant de calcul du cisaillement : efforts ponctuels croissants
 * appliqués au clou, ou déplacement libre croissant du sol.
 */
public enum NailShearCalculationType implements XMLExportableEnum<NailShearCalculationType> {

    /** Chargement par efforts ponctuels. */
    LOADING_BY_POINT_LOADS("chargement_efforts_ponctuels"),
    /** Chargement par déplacement libre du sol. */
    LOADING_BY_FREE_SOIL_DISPLACEMENT("chargement_deplacement_libre_sol");

    private final String labelKey;

    NailShearCalculationType(String labelKey) {
        this.labelKey = labelKey;
    }

    /**
     * The key is fixed per constant; the label is looked up on every call, so it follows whatever
     * language is active at that moment.
     */
    @Override
    public String toString() {
        return Resource.getLabel(labelKey);
    }
}
