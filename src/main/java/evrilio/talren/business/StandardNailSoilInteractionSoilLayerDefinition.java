/*
 * Keeps the frontal nail-soil reaction law of one soil layer in one stage: a law type and its
 * parameters. By default the law is customized, with the layer's horizontal modulus. A setter acts
 * only on a real change: it stores the value, clears the shear values of every nail whose
 * crossings include this layer, and marks the stage modified. Clone copies every parameter to
 * another stage. Export writes the layer as its index among the project's layers, and the importer
 * resolves that index back before applying the attributes, with defaults for those that are
 * missing.
 */
package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.ControlSet;

/**
 * Loi de réaction frontale sol-clou d'une couche dans une phase. Par défaut la loi est saisie, de module
 * Ks.B celui de la couche.
 */
public class StandardNailSoilInteractionSoilLayerDefinition implements NailSoilInteractionSoilLayerDefinition,
        XMLExportable<StandardNailSoilInteractionSoilLayerDefinition, StandardNailSoilInteractionSoilLayerDefinition.StandardNailSoilInteractionSoilLayerDefinitionImporter> {

    /**
     * Stage whose nail profiles are cleared on change, and through which the project and its layer
     * list are reached.
     */
    private final Stage stage;
    private final SoilLayer soilLayer;
    private NailSoilInteractionLawType lawType;
    /**
     * The constructor leaves em, pf, qc and maximalPressure unset, so they start at 0.0. The
     * importer also defaults them to 0.0.
     */
    private double em;
    private double pf;
    private double alpha;
    private double qc;
    private NailSoilInteractionSoilType soilType;
    private double horizontalModulus;
    private double maximalPressure;

    /**
     * Crée la loi par défaut d'une couche.
     * @param stage la phase
     * @param soilLayer la couche de sol
     */
    public StandardNailSoilInteractionSoilLayerDefinition(Stage stage, SoilLayer soilLayer) {
        this.stage = stage;
        this.soilLayer = soilLayer;
        lawType = NailSoilInteractionLawType.CUSTOMIZED;
        alpha = 0.5;
        soilType = NailSoilInteractionSoilType.SAND;
        // Copied once from the layer at creation; later edits to the layer's value do not reach
        // this field.
        horizontalModulus = soilLayer.getHorizontalModule();
    }

    @Override
    public SoilLayer getSoilLayer() {
        return soilLayer;
    }

    @Override
    public NailSoilInteractionLawType getLawType() {
        return lawType;
    }

    @Override
    public double getEm() {
        return em;
    }

    @Override
    public double getPf() {
        return pf;
    }

    @Override
    public double getAlpha() {
        return alpha;
    }

    @Override
    public double getQc() {
        return qc;
    }

    @Override
    public NailSoilInteractionSoilType getSoilType() {
        return soilType;
    }

    @Override
    public double getHorizontalModulus() {
        return horizontalModulus;
    }

    @Override
    public double getMaximalPressure() {
        return maximalPressure;
    }

    @Override
    public void setLawType(NailSoilInteractionLawType lawType) {
        // The new value is stored before lawChanged runs. Passing the current value neither clears
        // any profile nor marks the stage modified, and every setter below follows the same
        // pattern.
        if (this.lawType != lawType) {
            this.lawType = lawType;
            lawChanged();
        }
    }

    @Override
    public void setEm(double em) {
        if (this.em != em) {
            this.em = em;
            lawChanged();
        }
    }

    @Override
    public void setPf(double pf) {
        if (this.pf != pf) {
            this.pf = pf;
            lawChanged();
        }
    }

    @Override
    public void setAlpha(double alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            lawChanged();
        }
    }

    @Override
    public void setQc(double qc) {
        if (this.qc != qc) {
            this.qc = qc;
            lawChanged();
        }
    }

    @Override
    public void setSoilType(NailSoilInteractionSoilType soilType) {
        if (this.soilType != soilType) {
            this.soilType = soilType;
            lawChanged();
        }
    }

    @Override
    public void setHorizontalModulus(double horizontalModulus) {
        if (this.horizontalModulus != horizontalModulus) {
            this.horizontalModulus = horizontalModulus;
            lawChanged();
        }
    }

    @Override
    public void setMaximalPressure(double maximalPressure) {
        if (this.maximalPressure != maximalPressure) {
            this.maximalPressure = maximalPressure;
            lawChanged();
        }
    }

    /** La loi a changé : les cisaillements calculés des clous qui traversent la couche ne valent plus. */
    private void lawChanged() {
        // Every compiled nail in the project is checked through this stage's profile for its
        // signature. Asking a profile for its crossings may compute them here for the first time.
        for (CompiledNail nail : stage.getProject().getCompiledReinforcements(CompiledNail.class)) {
            NailShearProfile profile = stage.getNailShearProfileForReinforcement(nail.getSignature());
            // Layers are compared by identity. Profiles whose nail never enters this layer keep
            // their values.
            if (profile != null && profile.getNailSoilInteractions().stream().anyMatch(interaction -> interaction.getSoilLayer() == soilLayer)) {
                profile.clearShearValues();
            }
        }
        // The stage is marked modified even when no profile was cleared.
        stage.setAsModified(null, null);
    }

    @Override
    public NailSoilInteractionSoilLayerDefinition cloneNailSoilInteractionSoilLayerDefinition(Stage stage) {
        // The constructor reads the layer's modulus again, but the line below replaces it so the
        // copy keeps this law's value.
        StandardNailSoilInteractionSoilLayerDefinition definition = new StandardNailSoilInteractionSoilLayerDefinition(stage, soilLayer);
        definition.lawType = lawType;
        definition.em = em;
        definition.pf = pf;
        definition.alpha = alpha;
        definition.qc = qc;
        definition.soilType = soilType;
        definition.horizontalModulus = horizontalModulus;
        definition.maximalPressure = maximalPressure;
        return definition;
    }

    @Override
    public ControlSet getControls(ControlSet controlSet) {
        // aucun contrôle propre : la loi n'est lue que pour les clous qui traversent la couche
        return controlSet;
    }

    @Override
    public String getName() {
        return soilLayer.getName();
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("loi_interaction_sol_clou");
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        // The layer is written as its position in the project's layer list, which the importer
        // looks up with project.getSoilLayer.
        element.setAttribute2("soilLayer", stage.getProject().getSoilLayers().indexOf2(soilLayer));
        element.setAttribute2("lawType", lawType);
        element.setAttribute2("em", em);
        element.setAttribute2("pf", pf);
        element.setAttribute2("alpha", alpha);
        element.setAttribute2("qc", qc);
        element.setAttribute2("soilType", soilType);
        element.setAttribute2("horizontalModulus", horizontalModulus);
        element.setAttribute2("maximalPressure", maximalPressure);
        return element;
    }

    /**
     * Relit une loi dans la phase de la référence {@code stage}, pour la couche d'index {@code soilLayer}.
     */
    public static class StandardNailSoilInteractionSoilLayerDefinitionImporter implements XMLExportable.XMLImporter<StandardNailSoilInteractionSoilLayerDefinition> {

        @Override
        public StandardNailSoilInteractionSoilLayerDefinition importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            Project project = referenceContainer.getReference("project");
            // The layer is resolved before construction because the constructor reads its
            // horizontal modulus as the default.
            StandardNailSoilInteractionSoilLayerDefinition definition = new StandardNailSoilInteractionSoilLayerDefinition(
                    referenceContainer.getReference("stage"),
                    project.getSoilLayer(element.getAttributeValue2(XMLExportablePrototype.INTEGER, "soilLayer")));
            // Enum attributes are read through their class, and a missing one keeps the
            // constructor default: CUSTOMIZED for lawType and SAND for soilType below.
            definition.lawType = element.getAttributeValue2(NailSoilInteractionLawType.class, "lawType", definition.lawType);
            definition.em = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "em", 0.0);
            definition.pf = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "pf", 0.0);
            definition.alpha = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "alpha", definition.alpha);
            definition.qc = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "qc", 0.0);
            definition.soilType = element.getAttributeValue2(NailSoilInteractionSoilType.class, "soilType", definition.soilType);
            // A missing modulus keeps the value just copied from the layer, not 0.0.
            definition.horizontalModulus = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "horizontalModulus", definition.horizontalModulus);
            definition.maximalPressure = element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "maximalPressure", 0.0);
            return definition;
        }
    }
}
