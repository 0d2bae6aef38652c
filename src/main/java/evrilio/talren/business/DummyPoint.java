package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;

/**
 * Point fictif ajouté par la polygonation pour fermer la géométrie (coin du fond du substratum, bas d'une verticale
 * limite) ; il n'est pas dans la liste des points du projet. Deux points fictifs aux mêmes coordonnées sont égaux,
 * quelle que soit la place qu'on leur a donnée.
 */
public class DummyPoint implements Point, XMLExportable<DummyPoint, DummyPoint.DummyPointImporter> {

    /**
     * Relit un point fictif écrit par {@link DummyPoint#exportToXML(String)}.
     */
    public static class DummyPointImporter implements XMLImporter<DummyPoint> {

        @Override
        public DummyPoint importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The "project" reference must already be registered. Location and coordinates come
            // from the attributes written by exportToXML.
            return new DummyPoint(referenceContainer.<Project>getReference("project"),
                    element.getAttributeValue2(DummyLocation.class, "location"),
                    new Point2D.Double(element.getAttributeValue2(DOUBLE, "x"), element.getAttributeValue2(DOUBLE, "y")));
        }
    }

    private final Project project;
    private final DummyLocation location;
    private final double x;
    private final double y;

    /**
     * Crée un point fictif.
     * @param project projet du point
     * @param location place du point
     * @param point coordonnées
     */
    public DummyPoint(Project project, DummyLocation location, Point2D point) {
        this.project = project;
        this.location = location;
        // The coordinates are copied as doubles, so later changes to the given Point2D do not move
        // this point.
        this.x = point.getX();
        this.y = point.getY();
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public Point2D getPoint2D() {
        // A new object on each call, so callers may change it without moving the point.
        return new Point2D.Double(x, y);
    }

    /**
     * Un point fictif ne garde rien de calculé.
     */
    @Override
    public void refresh() {
        // rien n'est gardé en mémoire
    }

    /**
     * Donne les segments du projet aboutissant à ce point : aucun, sauf ceux qui aboutissent à un point fictif égal.
     * @return segments liés
     */
    @Override
    public Segment[] getLinkedSegments() {
        return PointUtils.getLinkedSegments(this, project);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // A zero-size box at the point itself.
        return new DefaultGraphicalBounds(x, x, y, y);
    }

    /**
     * Un point fictif ne se sélectionne pas.
     */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        return new NullSelectionBounds();
    }

    @Override
    public String getPaintName() {
        return "";
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("location", location);
        element.setAttribute2("x", x);
        element.setAttribute2("y", y);
        return element;
    }

    /**
     * Equality ignores location and project. Double.compare makes 0.0 and -0.0 unequal and NaN
     * equal to NaN.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof DummyPoint && Double.compare(((DummyPoint) object).x, x) == 0 && Double.compare(((DummyPoint) object).y, y) == 0;
    }

    @Override
    public int hashCode() {
        // Uses the same two coordinates as equals, with Double.hashCode, which agrees with
        // Double.compare on -0.0 and NaN.
        return Double.hashCode(x) * 31 + Double.hashCode(y);
    }

    @Override
    public String toString() {
        // The location is shown here even though equals ignores it.
        return location + " (" + x + ";" + y + ")";
    }
}
