package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Point standard de la nappe d'une phase.
 */
public class StandardGroundwaterPoint extends AbstractGroundwaterPoint implements GroundwaterPoint, XMLExportable<StandardGroundwaterPoint, StandardGroundwaterPoint.StandardGroundwaterPointImporter> {

    /**
     * Relit un point ; la phase est la référence {@code stage}.
     */
    public static class StandardGroundwaterPointImporter implements XMLImporter<StandardGroundwaterPoint> {

        @Override
        public StandardGroundwaterPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The stage is taken from the reference "stage", so this importer only works while a
            // stage is being read. x and y have no default and must be present.
            return new StandardGroundwaterPoint(referenceContainer.getReference("stage"), element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
        }
    }

    /**
     * Crée un point.
     * @param stage phase du point
     * @param x abscisse
     * @param y ordonnée
     */
    public StandardGroundwaterPoint(Stage stage, double x, double y) {
        super(stage, x, y);
    }

    @Override
    public GroundwaterPoint cloneGroundwaterPoint(Stage stage) {
        // The copy keeps the coordinates but belongs to the given stage, not necessarily this one.
        return new StandardGroundwaterPoint(stage, getX(), getY());
    }

    @Override
    public String getPaintName() {
        // The label number is one-based: index 0 in the stage is shown as 1.
        return Resource.getLabel("point_nappe_n", "%n", String.valueOf(stage.indexOf(this) + 1));
    }
}
