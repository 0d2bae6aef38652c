package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type de pression des terres sur un écran : poussée (amont) ou butée (aval).
 */
public enum EarthPressureType implements XMLExportableEnum<EarthPressureType> {
    /**
     * toString returns a localized label, so it must not be used to tell the two types apart.
     */
    ACTIVE_EARTH_PRESSURE {
        @Override
        public String toString() {
            return Resource.getLabel("poussee");
        }
    },
    PASSIVE_EARTH_PRESSURE {
        @Override
        public String toString() {
            return Resource.getLabel("butee");
        }
    };
}
