package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de détermination de la base d'un mur : automatique (d'après sa géométrie) ou manuelle (points saisis).
 */
public enum WallBaseDeterminationType implements XMLExportableEnum<WallBaseDeterminationType> {
    AUTOMATIC_BASE {
        @Override
        public String toString() {
            // toString gives the translated label shown to the user; name() stays the constant
            // name.
            return Resource.getLabel("base_automatique");
        }
    },
    MANUAL_BASE {
        @Override
        public String toString() {
            return Resource.getLabel("base_manuelle");
        }
    };
}
