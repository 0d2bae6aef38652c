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
     * Relit une valeur d'anisotropie.
     */
    public static class AnisotropyValueImporter implements XMLImporter<AnisotropyValue> {

        @Override
        public AnisotropyValue importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The constructor takes angle first, then cohesion, under the same attribute names
            // exportToXML writes.
            return new AnisotropyValue(element.getAttributeValue2(DOUBLE, "angle"), element.getAttributeValue2(DOUBLE, "cohesion"));
        }
    }

    /**
     * No setters, so a value never changes after construction and can be shared freely.
     */
    private final double angle;
    private final double cohesion;

    /**
     * Crée une valeur d'anisotropie.
     * @param angle inclinaison de la surface sur l'horizontale, en degrés
     * @param cohesion cohésion dans cette direction
     */
    public AnisotropyValue(double angle, double cohesion) {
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
     * Donne la cohésion dans cette direction.
     * @return cohésion
     */
    public double getCohesion() {
        return cohesion;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // These attribute names must match those read by the importer above.
        element.setAttribute2("angle", angle);
        element.setAttribute2("cohesion", cohesion);
        return element;
    }
}
