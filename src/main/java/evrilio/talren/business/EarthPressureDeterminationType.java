/*
 * Enumerates the four ways a pressure diagram on the wall is defined, each constant returning from
 * toString a Resource label under its own key.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Mode de définition d'un diagramme de poussée ou de butée sur le mur.
 */
public enum EarthPressureDeterminationType implements XMLExportableEnum<EarthPressureDeterminationType> {
    /**
     * A constant with a body is an anonymous subclass, so its getClass() is not this enum, while
     * getDeclaringClass() is.
     */
    DIRECT_CALCULATION {
        @Override
        public String toString() {
            return Resource.getLabel("calcul_direct");
        }
    },
    GUIDED_MANUAL_ENTRY {
        @Override
        public String toString() {
            return Resource.getLabel("saisie_manuelle_guidee");
        }
    },
    FULLY_MANUAL_ENTRY {
        @Override
        public String toString() {
            return Resource.getLabel("saisie_manuelle_libre");
        }
    },
    RECOVERY_FROM_CALCULATED_SITUATION {
        @Override
        public String toString() {
            return Resource.getLabel("recuperation_situation_calculee");
        }
    };
}
