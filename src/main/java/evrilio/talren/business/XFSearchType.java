package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Détermination du coefficient de sécurité XF en calcul à la rupture.
 */
public enum XFSearchType implements XMLExportableEnum<XFSearchType> {

    /** XF imposé par l'utilisateur. */
    IMPOSED("xf_impose"),

    /** XF recherché automatiquement par le noyau. */
    AUTOMATIC("xf_recherche_automatique");

    private final String key;

    /**
     * The key is a resource label key, looked up again on every toString call.
     */
    XFSearchType(String key) {
        this.key = key;
    }

    /**
     * Indique si XF est recherché par le noyau.
     * @return vrai pour {@link #AUTOMATIC}
     */
    public boolean isAutomatic() {
        // Any constant other than AUTOMATIC counts as imposed.
        return this == AUTOMATIC;
    }

    /** Renvoie le nom affiché à l'utilisateur. */
    @Override
    public String toString() {
        return Resource.getLabel(key);
    }
}
