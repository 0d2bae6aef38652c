package evrilio.talren.business;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.NullSelectionBounds;
import evrilio.talren.business.selectionbounds.SelectionBounds;

import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

/**
 * Segment fictif ajouté par la polygonation pour fermer la géométrie : morceau d'une verticale limite ou fond du
 * substratum ; il n'est pas dans la liste des segments du projet. Deux segments fictifs de même place et de mêmes
 * extrémités (dans un sens ou dans l'autre) sont égaux.
 * <p>
 * Edge&lt;Point&gt; est nommée ici pour que les enveloppes retrouvent le type de leurs sommets par réflexion.
 */
public class DummySegment implements Segment, Edge<Point>, XMLExportable<DummySegment, DummySegment.DummySegmentImporter> {

    /**
     * Relit un segment fictif écrit par {@link DummySegment#exportToXML(String)}.
     */
    public static class DummySegmentImporter implements XMLImporter<DummySegment> {

        @Override
        public DummySegment importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // The "project" reference must be registered before a dummy segment is read, since
            // both endpoint forms are resolved against it.
            Project project = referenceContainer.getReference("project");
            return new DummySegment(project, element.getAttributeValue2(DummyLocation.class, "location"),
                    importPoint(element.getChild2("point1"), project, referenceContainer),
                    importPoint(element.getChild2("point2"), project, referenceContainer));
        }

        private static Point importPoint(SmartElement element, Project project, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            // This mirrors exportPoint. An "index" attribute means the endpoint was a project
            // point and is looked up by rank. Otherwise the point was written in full and is
            // rebuilt from its "type" attribute.
            if (element.attributeExists2("index")) {
                return project.getPoint(element.getAttributeValue2(INTEGER, "index"));
            }
            return AutomaticXMLImporter.instance(Point.class).importFromXML(element.getAttributeValue2("type"), element, referenceContainer);
        }
    }

    private final Project project;
    private final DummyLocation location;
    private final Point point1;
    private final Point point2;

    /**
     * Crée un segment fictif.
     * @param project projet du segment
     * @param location place du segment
     * @param point1 première extrémité
     * @param point2 seconde extrémité
     */
    public DummySegment(Project project, DummyLocation location, Point point1, Point point2) {
        this.project = project;
        this.location = location;
        this.point1 = point1;
        this.point2 = point2;
    }

    @Override
    public String getName() {
        // A dummy segment has no name of its own, so this returns an empty string rather than
        // null.
        return "";
    }

    /**
     * Donne la place du segment fictif.
     * @return place
     */
    DummyLocation getDummyLocation() {
        return location;
    }

    @Override
    public Point getPoint1() {
        return point1;
    }

    @Override
    public Point getPoint2() {
        return point2;
    }

    @Override
    public Polygon[] getLinkedEnabledPolygons(ReadOnlyStage stage, boolean withHoles) {
        return SegmentUtils.getLinkedEnabledPolygons(this, project.getPolygons(), stage, withHoles);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // The bounds cover only the line between the two endpoints.
        return new DefaultGraphicalBounds(true).setAsUnionWithLine(point1.getPoint2D(), point2.getPoint2D());
    }

    /**
     * Un segment fictif ne se sélectionne pas.
     */
    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // This returns a fresh instance on each call.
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
        element.addContent2(exportPoint(point1, "point1"));
        element.addContent2(exportPoint(point2, "point2"));
        return element;
    }

    /** Écrit une extrémité : son rang si c'est un point du projet, le point lui-même sinon. */
    private SmartElement exportPoint(Point point, String elementName) {
        // A negative rank means the point is not in the project's original list, so it is written
        // whole. The importer reads a rank back through project.getPoint, so the two must agree on
        // point order.
        int index = project.getPointsAsOriginalList().indexOf2(point);
        if (index < 0) {
            return point.exportToXML(elementName);
        }
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("index", index);
        return element;
    }

    @Override
    public boolean equals(Object object) {
        // Location is compared by identity, and the project is not compared at all.
        if (!(object instanceof DummySegment) || ((DummySegment) object).location != location) {
            return false;
        }
        DummySegment other = (DummySegment) object;
        // Direction is ignored: the segment (A,B) equals the segment (B,A).
        return (point1.equals(other.point1) && point2.equals(other.point2)) || (point1.equals(other.point2) && point2.equals(other.point1));
    }

    @Override
    public int hashCode() {
        // The endpoint hashes are added, so the sum is independent of order. This keeps (A,B) and
        // (B,A) hashing the same, as equals requires.
        return location.hashCode() * 31 + point1.hashCode() + point2.hashCode();
    }

    @Override
    public String toString() {
        return location + " [" + point1 + " - " + point2 + "]";
    }
}
