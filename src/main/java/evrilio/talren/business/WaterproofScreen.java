package evrilio.talren.business;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.Resource;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SegmentSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Écran étanche d'une phase : segment que l'eau ne traverse pas dans le calcul d'écoulement.
 */
public class WaterproofScreen implements Paintable, XMLExportable<WaterproofScreen, WaterproofScreen.WaterproofScreenImporter> {

    /**
     * Relit un écran étanche ; la phase est la référence {@code stage}.
     */
    public static class WaterproofScreenImporter implements XMLImporter<WaterproofScreen> {

        /**
         * The attribute names must match those written by exportToXML.
         */
        @Override
        public WaterproofScreen importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            return new WaterproofScreen(referenceContainer.getReference("stage"),
                    element.getAttributeValue2(DOUBLE, "point1X"), element.getAttributeValue2(DOUBLE, "point1Y"),
                    element.getAttributeValue2(DOUBLE, "point2X"), element.getAttributeValue2(DOUBLE, "point2Y"));
        }
    }

    private final Stage stage;
    private double point1X;
    private double point1Y;
    private double point2X;
    private double point2Y;

    /**
     * Crée un écran étanche.
     * @param stage phase de l'écran
     * @param point1X abscisse de la première extrémité
     * @param point1Y ordonnée de la première extrémité
     * @param point2X abscisse de la seconde extrémité
     * @param point2Y ordonnée de la seconde extrémité
     */
    public WaterproofScreen(Stage stage, double point1X, double point1Y, double point2X, double point2Y) {
        this.stage = stage;
        this.point1X = point1X;
        this.point1Y = point1Y;
        this.point2X = point2X;
        this.point2Y = point2Y;
    }

    /**
     * Donne l'abscisse de la première extrémité.
     * @return abscisse
     */
    public double getPoint1X() {
        return point1X;
    }

    /**
     * Donne l'ordonnée de la première extrémité.
     * @return ordonnée
     */
    public double getPoint1Y() {
        return point1Y;
    }

    /**
     * Donne l'abscisse de la seconde extrémité.
     * @return abscisse
     */
    public double getPoint2X() {
        return point2X;
    }

    /**
     * Donne l'ordonnée de la seconde extrémité.
     * @return ordonnée
     */
    public double getPoint2Y() {
        return point2Y;
    }

    /**
     * Donne le segment de l'écran.
     * @return segment de la première à la seconde extrémité
     */
    public Line2D getEquivalentLine() {
        // A new Line2D is built on each call, so changing it does not move the screen.
        return new Line2D.Double(point1X, point1Y, point2X, point2Y);
    }

    /**
     * Copie l'écran dans une autre phase.
     * @param stage phase de la copie
     * @return copie
     */
    public WaterproofScreen cloneWaterproofScreen(Stage stage) {
        // Only the coordinates are carried over; the copy belongs to the given phase.
        return new WaterproofScreen(stage, point1X, point1Y, point2X, point2Y);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Both abscissas are passed first, then both ordinates.
        return new DefaultGraphicalBounds(point1X, point2X, point1Y, point2Y);
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Dividing the project's snap step by the zoom factor keeps the selection tolerance the
        // same on screen. Example: a step of 10 at zoom 2 gives 5 model units.
        return new SegmentSelectionBounds(new Point2D.Double(point1X, point1Y), new Point2D.Double(point2X, point2Y),
                stage.getProject().getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        // The displayed number is the 1-based position in the phase's screen list, so it shifts
        // when an earlier screen is removed.
        return Resource.getLabel("ecran_etanche_n", "%n", String.valueOf(stage.getWaterproofScreens().indexOf2(this) + 1));
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // The importer shown does not read the type attribute.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("point1X", point1X);
        element.setAttribute2("point1Y", point1Y);
        element.setAttribute2("point2X", point2X);
        element.setAttribute2("point2Y", point2Y);
        return element;
    }
}
