package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Point (σ, τ) de la courbe intrinsèque non linéaire d'une couche de sol.
 */
public class IntrinsicCurveValue implements XMLExportable<IntrinsicCurveValue, IntrinsicCurveValue.IntrinsicCurveValueImporter> {

    /**
     * Relit un point de courbe intrinsèque ; la couche est la référence {@code soilLayer}.
     */
    public static class IntrinsicCurveValueImporter implements XMLImporter<IntrinsicCurveValue> {

        @Override
        public IntrinsicCurveValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The owning layer must be registered as "soilLayer" before this importer runs.
            return new IntrinsicCurveValue(referenceContainer.getReference("soilLayer"),
                    element.getAttributeValue2(DOUBLE, "sigma"), element.getAttributeValue2(DOUBLE, "tau"));
        }
    }

    /**
     * Fixed owner, through which the setters reach the project to flag it.
     */
    private final SoilLayer soilLayer;
    private double sigma;
    private double tau;

    /**
     * Crée un point de courbe intrinsèque.
     * @param soilLayer couche de sol propriétaire
     * @param sigma contrainte normale σ
     * @param tau contrainte tangentielle τ
     */
    public IntrinsicCurveValue(SoilLayer soilLayer, double sigma, double tau) {
        this.soilLayer = soilLayer;
        this.sigma = sigma;
        this.tau = tau;
    }

    /**
     * Donne la contrainte normale σ.
     * @return σ
     */
    public double getSigma() {
        return sigma;
    }

    /**
     * Change la contrainte normale σ.
     * @param sigma nouvelle valeur
     */
    public void setSigma(double sigma) {
        // Only a real change flags the layer's project, which is passed as the source too.
        if (this.sigma != sigma) soilLayer.getProject().setAsModified(soilLayer.getProject(), null);
        this.sigma = sigma;
    }

    /**
     * Donne la contrainte tangentielle τ.
     * @return τ
     */
    public double getTau() {
        return tau;
    }

    /**
     * Change la contrainte tangentielle τ.
     * @param tau nouvelle valeur
     */
    public void setTau(double tau) {
        if (this.tau != tau) soilLayer.getProject().setAsModified(soilLayer.getProject(), null);
        this.tau = tau;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // Only the two values are written. The owning layer is restored from the reference on
        // import.
        element.setAttribute2("sigma", sigma);
        element.setAttribute2("tau", tau);
        return element;
    }
}
