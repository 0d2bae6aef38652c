package evrilio.talren.business;

import evrilio.common.Resource;

/**
 * Raison pour laquelle la pression interstitielle n'est pas définie en un point d'un profil.
 */
public enum InterstitialPressureDiagramValueError {
    /**
     * Used when no enabled, non-substratum polygon of the stage contains the point.
     */
    OUTSIDE_SOIL {
        @Override
        public String toString() {
            return Resource.getLabel("point_hors_sol");
        }
    },
    /**
     * Used when no mesh triangle of the stage contains the point.
     */
    OUTSIDE_MESH {
        @Override
        public String toString() {
            return Resource.getLabel("point_hors_maillage");
        }
    };
}
