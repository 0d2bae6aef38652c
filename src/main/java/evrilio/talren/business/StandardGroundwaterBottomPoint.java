package evrilio.talren.business;

import evrilio.common.Resource;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;

/**
 * Point standard du fond de la nappe d'une phase.
 */
public class StandardGroundwaterBottomPoint extends AbstractGroundwaterPoint implements GroundwaterBottomPoint, XMLExportable<StandardGroundwaterBottomPoint, StandardGroundwaterBottomPoint.StandardGroundwaterBottomPointImporter> {

    /**
     * Relit un point ; la phase est la référence {@code stage}.
     */
    public static class StandardGroundwaterBottomPointImporter implements XMLImporter<StandardGroundwaterBottomPoint> {

        @Override
        public StandardGroundwaterBottomPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The stage is taken from the reference "stage", so this importer only works while a
            // stage is being read. x and y have no default and must be present.
            return new StandardGroundwaterBottomPoint(referenceContainer.getReference("stage"), element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y"));
        }
    }

    /**
     * Crée un point.
     * @param stage phase du point
     * @param x abscisse
     * @param y ordonnée
     */
    public StandardGroundwaterBottomPoint(Stage stage, double x, double y) {
        super(stage, x, y);
    }

    @Override
    public GroundwaterBottomPoint cloneGroundwaterBottomPoint(Stage stage) {
        // The copy keeps the coordinates but belongs to the given stage, which may differ from
        // this point's stage.
        return new StandardGroundwaterBottomPoint(stage, getX(), getY());
    }

    @Override
    public String getPaintName() {
        // The label number is one-based: the point at index 0 of its stage is shown as 1.
        return Resource.getLabel("point_fond_nappe_n", "%n", String.valueOf(stage.indexOf(this) + 1));
    }
}
