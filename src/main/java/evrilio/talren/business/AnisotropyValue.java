package evrilio.talren.business;

import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Cohésion d'une couche anisotrope pour une inclinaison donnée de la surface de rupture.
 */
public class AnisotropyValue implements XMLExportable<AnisotropyValue, AnisotropyValue.AnisotropyValueImporter> {

    /**
     * Relit une valeur d'anisotropie ; la couche est la référence {@code soilLayer}.
     */
    public static class AnisotropyValueImporter implements XMLImporter<AnisotropyValue> {

        @Override
        public AnisotropyValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            return new AnisotropyValue(referenceContainer.getReference("soilLayer"),
                    element.getAttributeValue2(DOUBLE, "angle"), element.getAttributeValue2(DOUBLE, "cohesion"));
        }
    }

    private final SoilLayer soilLayer;
    private double angle;
    private double cohesion;

    /**
     * Crée une valeur d'anisotropie.
     * @param soilLayer couche de sol propriétaire
     * @param angle inclinaison de la surface sur l'horizontale, en degrés
     * @param cohesion cohésion dans cette direction
     */
    public AnisotropyValue(SoilLayer soilLayer, double angle, double cohesion) {
        this.soilLayer = soilLayer;
        this.angle = angle;
        this.cohesion = cohesion;
    }

    /**
     * Donne l'inclinaison de la surface, en degrés.
     * @return angle
     */
    public double getAngle() {
        return angle;
    }

    /**
     * Change l'inclinaison de la surface.
     * @param angle nouvel angle, en degrés
     */
    public void setAngle(double angle) {
        if (this.angle != angle) soilLayer.getProject().setAsModified(soilLayer.getProject(), null);
        this.angle = angle;
    }

    /**
     * Donne la cohésion dans cette direction.
     * @return cohésion
     */
    public double getCohesion() {
        return cohesion;
    }

    /**
     * Change la cohésion dans cette direction.
     * @param cohesion nouvelle cohésion
     */
    public void setCohesion(double cohesion) {
        if (this.cohesion != cohesion) soilLayer.getProject().setAsModified(soilLayer.getProject(), null);
        this.cohesion = cohesion;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("angle", angle);
        element.setAttribute2("cohesion", cohesion);
        return element;
    }
}
