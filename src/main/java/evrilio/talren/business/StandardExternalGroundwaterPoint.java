package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Point standard de la nappe extérieure d'une phase.
 */
public class StandardExternalGroundwaterPoint extends AbstractGroundwaterPoint implements ExternalGroundwaterPoint, XMLExportable<StandardExternalGroundwaterPoint, StandardExternalGroundwaterPoint.StandardExternalGroundwaterPointImporter> {

    /**
     * Relit un point ; la phase est la référence {@code stage}.
     */
    public static class StandardExternalGroundwaterPointImporter implements XMLImporter<StandardExternalGroundwaterPoint> {

        @Override
        public StandardExternalGroundwaterPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The "stage" reference must be the stage that owns the external groundwater points
            // being read.
            return new StandardExternalGroundwaterPoint(referenceContainer.getReference("stage"), element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
        }
    }

    /**
     * Crée un point.
     * @param stage phase du point
     * @param x abscisse
     * @param y ordonnée
     */
    public StandardExternalGroundwaterPoint(Stage stage, double x, double y) {
        super(stage, x, y);
    }

    @Override
    public ExternalGroundwaterPoint cloneExternalGroundwaterPoint(Stage stage) {
        // The copy keeps the same coordinates and refers to the given stage. This method does not
        // add it to that stage.
        return new StandardExternalGroundwaterPoint(stage, getX(), getY());
    }

    @Override
    public String getPaintName() {
        // The number shown is the 1-based position in the stage's list, so the point at index 0 is
        // labelled 1.
        return Resource.getLabel("point_nappe_exterieure_n", "%n", String.valueOf(stage.indexOf(this) + 1));
    }
}
