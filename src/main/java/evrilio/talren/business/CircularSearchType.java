package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Contrainte imposée aux cercles recherchés automatiquement.
 */
public enum CircularSearchType implements XMLExportableEnum<CircularSearchType> {

    /** Cercles sans contrainte. */
    FREE_SEARCH("recherche_cercles_libre"),

    /** Cercles passant par un point imposé. */
    IMPOSED_PASSAGE_POINT("recherche_cercles_point_passage");

    private final String key;

    CircularSearchType(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        // The key is looked up on each call; the label shown to the user never alters the constant
        // name itself.
        return Resource.getLabel(key);
    }
}
