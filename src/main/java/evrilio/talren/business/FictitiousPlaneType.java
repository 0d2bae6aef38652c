package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Type du plan fictif de poussée derrière le mur : vertical, incliné ou déterminé automatiquement.
 */
public enum FictitiousPlaneType implements XMLExportableEnum<FictitiousPlaneType> {
    /**
     * toString returns a localized label and must not be used to identify the type.
     */
    VERTICAL {
        @Override
        public String toString() {
            return Resource.getLabel("plan_fictif_vertical");
        }
    },
    INCLINED {
        @Override
        public String toString() {
            return Resource.getLabel("plan_fictif_incline");
        }
    },
    AUTOMATIC {
        @Override
        public String toString() {
            return Resource.getLabel("plan_fictif_automatique");
        }
    };

    /** @return vrai si le plan fictif est déterminé automatiquement */
    public boolean isAutomatic() {
        // Only AUTOMATIC answers true. VERTICAL and INCLINED are both user-fixed planes here.
        return this == AUTOMATIC;
    }
}
