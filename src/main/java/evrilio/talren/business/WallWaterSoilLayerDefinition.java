package evrilio.talren.business;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Définition d'une couche de sol sous la base d'un mur pour le calcul de la pression de l'eau d'un côté du
 * mur : perméabilité de la couche (m/s), qui règle la perte de charge de l'écoulement sous le mur.
 */
public class WallWaterSoilLayerDefinition implements XMLExportable<WallWaterSoilLayerDefinition, WallWaterSoilLayerDefinition.WallWaterSoilLayerDefinitionImporter> {

    private final Situation situation;
    private final ReadOnlySoilLayer soilLayer;
    private double permeability;

    /**
     * @param situation la situation
     * @param soilLayer la couche de sol
     * @param permeability la perméabilité (m/s)
     */
    public WallWaterSoilLayerDefinition(Situation situation, ReadOnlySoilLayer soilLayer, double permeability) {
        this.situation = situation;
        this.soilLayer = soilLayer;
        this.permeability = permeability;
    }

    /** @return la couche de sol */
    public ReadOnlySoilLayer getSoilLayer() {
        return soilLayer;
    }

    /** @return la perméabilité (m/s) */
    public double getPermeability() {
        return permeability;
    }

    @Override
    public SmartElement exportToXML(String tag) {
        SmartElement element = new DefaultSmartElement(tag);
        // The layer is written as its index in the project's soil layer list. The cast needs a
        // SoilLayer, and reading the file back needs the same list order.
        element.setAttribute2("soilLayer", situation.getStage().getProject().getSoilLayers().indexOf2((SoilLayer) soilLayer));
        element.setAttribute2("permeability", permeability);
        return element;
    }

    /** Relit une définition ; la situation est la référence "situation". */
    public static class WallWaterSoilLayerDefinitionImporter implements XMLImporter<WallWaterSoilLayerDefinition> {

        @Override
        public WallWaterSoilLayerDefinition importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws Exception {
            // The "situation" reference must be registered before this importer runs.
            Situation situation = referenceContainer.getReference("situation");
            // Unlike WallInfo, the permeability is read without a default value.
            return new WallWaterSoilLayerDefinition(situation,
                    situation.getStage().getProject().getSoilLayers().get(element.getAttributeValue2(INTEGER, "soilLayer")),
                    element.getAttributeValue2(DOUBLE, "permeability"));
        }
    }
}
