package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Grandeur représentée par les isovaleurs du maillage des pressions interstitielles.
 */
public enum InterstitialPressureMeshIsovalueType implements XMLExportableEnum<InterstitialPressureMeshIsovalueType> {
    /**
     * Each constant reads its own quantity from the node. Because getValue is abstract, any new
     * constant must override it. toString gives a display label only.
     */
    PRESSURE {
        @Override
        public String toString() {
            return Resource.getLabel("pression_interstitielle");
        }

        @Override
        public double getValue(ReadOnlyMeshNode meshNode) {
            return meshNode.getPressure();
        }
    },
    POTENTIAL {
        @Override
        public String toString() {
            return Resource.getLabel("potentiel_hydraulique");
        }

        @Override
        public double getValue(ReadOnlyMeshNode meshNode) {
            return meshNode.getPotential();
        }
    };

    /**
     * Valeur représentée en un noeud du maillage.
     *
     * @param meshNode le noeud
     * @return la pression ou le potentiel du noeud
     */
    public abstract double getValue(ReadOnlyMeshNode meshNode);
}
