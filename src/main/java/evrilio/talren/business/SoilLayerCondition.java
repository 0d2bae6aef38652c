package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Condition de passage des surfaces de rupture d'une situation sur une couche de sol.
 * La couche est écrite par son rang dans le projet (-1 si aucune).
 */
public class SoilLayerCondition implements ReadOnlySoilLayerCondition, XMLExportable<SoilLayerCondition, SoilLayerCondition.SoilLayerConditionImporter> {

    /**
     * Relit une condition ; la situation et le projet sont les références {@code situation} et {@code project}.
     */
    public static class SoilLayerConditionImporter implements XMLImporter<SoilLayerCondition> {

        @Override
        public SoilLayerCondition importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The project is fetched first because the stored layer index is resolved against it,
            // so it must be the project the condition was written from.
            Project project = referenceContainer.getReference("project");
            // A missing attribute reads as -1, which gives a condition with no layer (null).
            int soilLayerIndex = element.getAttributeValue2(INTEGER, "soilLayer", -1);
            return new SoilLayerCondition(referenceContainer.getReference("situation"),
                    soilLayerIndex > -1 ? project.getSoilLayer(soilLayerIndex) : null,
                    element.getAttributeValue2(SoilLayerConditionType.class, "soilLayerConditionType"));
        }
    }

    private final Situation situation;
    private SoilLayer soilLayer;
    private SoilLayerConditionType soilLayerConditionType;

    /**
     * Crée une condition de passage.
     * @param situation situation de la condition
     * @param soilLayer couche concernée, ou null
     * @param soilLayerConditionType type de condition
     */
    public SoilLayerCondition(Situation situation, SoilLayer soilLayer, SoilLayerConditionType soilLayerConditionType) {
        // The constructor and the setter both reject null, so getSoilLayerConditionType never
        // returns null.
        if (soilLayerConditionType == null) throw new IllegalArgumentException("Soil layer condition type must be not null");
        this.situation = situation;
        this.soilLayer = soilLayer;
        this.soilLayerConditionType = soilLayerConditionType;
    }

    @Override
    public SoilLayer getSoilLayer() {
        return soilLayer;
    }

    /**
     * Change la couche concernée ; les résultats de la situation deviennent caducs.
     * @param soilLayer couche, ou null
     */
    public void setSoilLayer(SoilLayer soilLayer) {
        // Compared by identity before assigning, so setting the same layer again leaves the
        // situation's results in place.
        if (this.soilLayer != soilLayer) situation.setAsModified(situation, null);
        this.soilLayer = soilLayer;
    }

    @Override
    public SoilLayerConditionType getSoilLayerConditionType() {
        return soilLayerConditionType;
    }

    /**
     * Change le type de condition ; les résultats de la situation deviennent caducs.
     * @param soilLayerConditionType type de condition
     */
    public void setSoilLayerConditionType(SoilLayerConditionType soilLayerConditionType) {
        if (soilLayerConditionType == null) throw new IllegalArgumentException("Soil layer condition type must be not null");
        if (this.soilLayerConditionType != soilLayerConditionType) situation.setAsModified(situation, null);
        this.soilLayerConditionType = soilLayerConditionType;
    }

    /**
     * Copie la condition dans une autre situation du même projet.
     * @param situation situation de la copie
     * @return copie
     */
    public SoilLayerCondition cloneSoilLayerCondition(Situation situation) {
        // The copy shares the same SoilLayer object, so it only stays valid inside the same
        // project, because export writes the layer's rank in that project.
        return new SoilLayerCondition(situation, soilLayer, soilLayerConditionType);
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        // -1 stands for "no layer" and matches the importer's test. The rank is taken in the
        // layer's own project, and the importer reads it back from the "project" reference.
        element.setAttribute2("soilLayer", soilLayer == null ? -1 : soilLayer.getProject().getSoilLayers().indexOf2(soilLayer));
        element.setAttribute2("soilLayerConditionType", soilLayerConditionType);
        return element;
    }
}
