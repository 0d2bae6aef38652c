/*
 * Models a named segment between two points of a project, with both points and the project
 * required at construction. It asks SegmentUtils which project polygons border it and turns its
 * two end points into paint bounds and a selection zone whose width follows the zoom. XML export
 * writes each end point as its position in the project's point list and the nested importer
 * resolves those positions through the project, so the points must be read before any segment.
 */
package evrilio.talren.business;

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

import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

/**
 * Segment saisi de la géométrie, entre deux points du projet.
 * <p>
 * Edge&lt;Point&gt; est nommée ici pour que les enveloppes retrouvent le type de leurs sommets par réflexion.
 */
public class StandardSegment implements Segment, Edge<Point>, XMLExportable<StandardSegment, StandardSegment.StandardSegmentImporter> {

    /**
     * Relit un segment écrit par {@link StandardSegment#exportToXML(String)} : ses extrémités sont désignées par leur
     * rang parmi les points du projet, relus avant les segments.
     */
    public static class StandardSegmentImporter implements XMLImporter<StandardSegment> {

        /**
         * Needs the "project" reference; "point1" and "point2" are positions in the project's
         * points, turned back into points by project.getPoint.
         */
        @Override
        public StandardSegment importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            Project project = referenceContainer.getReference("project");
            return new StandardSegment(project, element.getAttributeValue2("name"),
                    project.getPoint(element.getAttributeValue2(INTEGER, "point1")),
                    project.getPoint(element.getAttributeValue2(INTEGER, "point2")));
        }
    }

    private final Project project;
    private final String name;
    private final Point point1;
    private final Point point2;

    /**
     * Crée un segment.
     * @param project projet du segment
     * @param name nom du segment
     * @param point1 première extrémité
     * @param point2 seconde extrémité
     */
    public StandardSegment(Project project, String name, Point point1, Point point2) {
        // All four arguments are required and a null one throws IllegalArgumentException.
        if (project == null || name == null || point1 == null || point2 == null) {
            throw new IllegalArgumentException("Project, name and points must be not null");
        }
        this.project = project;
        this.name = name;
        this.point1 = point1;
        this.point2 = point2;
    }

    @Override
    public String getName() {
        return name;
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
        // Hands the project's full polygon list to SegmentUtils together with the stage and the
        // withHoles flag; SegmentUtils decides which polygons count as enabled and linked.
        return SegmentUtils.getLinkedEnabledPolygons(this, project.getPolygons(), stage, withHoles);
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Starts from DefaultGraphicalBounds(true) and unites it with the line between the two end
        // points, so the result is the box of the segment.
        return new DefaultGraphicalBounds(true).setAsUnionWithLine(point1.getPoint2D(), point2.getPoint2D());
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // The pick tolerance is the snap step divided by the zoom, so it stays the same on screen:
        // a step of 0.5 at zoom 2 gives 0.25 model units.
        return new SegmentSelectionBounds(point1.getPoint2D(), point2.getPoint2D(), project.getSnapToGeometryStep() / paintInfo.getZoomFactor());
    }

    @Override
    public String getPaintName() {
        return Resource.getLabel("segment") + " " + name;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("name", name);
        // Each end is written as its position in the project's point list, the form the importer
        // resolves: an end point that is the third point of the project is written as 2.
        element.setAttribute2("point1", project.getPointsAsOriginalList().indexOf2(point1));
        element.setAttribute2("point2", project.getPointsAsOriginalList().indexOf2(point2));
        return element;
    }

    @Override
    public String toString() {
        return name + " [" + point1 + " - " + point2 + "]";
    }
}
