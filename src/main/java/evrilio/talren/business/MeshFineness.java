package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Finesse du maillage de la phase pour le calcul d'écoulement.
 */
public enum MeshFineness implements XMLExportableEnum<MeshFineness> {

    /** Maillage grossier. */
    COARSE("maillage_grossier"),

    /** Maillage moyen. */
    MEDIUM("maillage_moyen"),

    /** Maillage fin. */
    FINE("maillage_fin");

    private final String key;

    MeshFineness(String key) {
        this.key = key;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        // The key is resolved on every call, so the displayed name follows the loaded labels.
        return Resource.getLabel(key);
    }
}
