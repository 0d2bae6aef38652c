package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Comportement de l'eau d'une couche de sol sous séisme (calcul des pressions d'eau sur un mur).
 */
public enum SoilLayerSeismicBehavior implements XMLExportableEnum<SoilLayerSeismicBehavior> {

    /** Sol perméable : l'eau libre se déplace indépendamment du squelette. */
    PERVIOUS("comportement_sismique_permeable"),

    /** Sol imperméable : l'eau reste liée au squelette. */
    IMPERVIOUS("comportement_sismique_impermeable");

    /**
     * A resource label key. toString returns the translated label, not the constant name, so it is
     * display text only.
     */
    private final String key;

    SoilLayerSeismicBehavior(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
