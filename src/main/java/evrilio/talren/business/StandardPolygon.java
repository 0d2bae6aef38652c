/*
 * Holds one soil polygon of a project: a number that serves as its name, an outer ring of segments
 * and zero or more hole rings, each stored in the order returned by PolygonUtils.sortSegments. The
 * area (outer ring minus holes) and the label point are cached together and rebuilt lazily when
 * the project's modification counter has moved or refresh() has cleared them; surface, painting,
 * bounds and selection all read that one cache. XML export writes project segments by their
 * position in the project's segment list and any other segment whole, and the nested importer
 * reads that form back, so the project's segments must already be loaded. Equality depends on
 * which segments the rings hold, not on their order or on the number.
 */
package evrilio.talren.business;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.common.List2;
import evrilio.common.Resource;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLExportable;
import evrilio.common.xml.XMLImporter;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;
import evrilio.talren.business.selectionbounds.ShapeSelectionBounds;

import static evrilio.common.xml.XMLExportablePrototype.INTEGER;

/**
 * Polygone (zone de sol) créé par la polygonation : un numéro, un contour de segments chaînés et d'éventuels trous.
 * Deux polygones bordés des mêmes segments sont égaux.
 */
public class StandardPolygon implements Polygon, ComplexPaintable<StandardPolygon.StandardPolygonPainterHelper>,
        XMLExportable<StandardPolygon, StandardPolygon.StandardPolygonImporter> {

    /**
     * Aide au dessin d'un polygone : sa surface dans le repère du dessin (ordonnées inversées) et la place de son nom.
     */
    public interface StandardPolygonPainterHelper extends evrilio.talren.business.StandardPolygonPainterHelper, ComplexPaintable.PainterHelper {
    }

    /**
     * Relit un polygone écrit par {@link StandardPolygon#exportToXML(String)} : les segments du projet, relus avant
     * les polygones, sont désignés par leur rang ; les segments fictifs sont écrits en entier.
     */
    public static class StandardPolygonImporter implements XMLImporter<StandardPolygon> {

        /**
         * Reads every hole first, each from its own "hole" child, then the outer ring from the
         * polygon element's own "segment" children, and takes the required integer "number"
         * attribute. The project comes from the "project" reference, which the caller must have
         * registered before polygons are read.
         */
        @Override
        public StandardPolygon importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            Project project = referenceContainer.getReference("project");
            List2<Sequence<Segment>> holes = new SmartList<>();
            for (SmartElement holeElement : element.getChildren2("hole")) {
                holes.add(importSegments(holeElement, project, referenceContainer));
            }
            return new StandardPolygon(project, element.getAttributeValue2(INTEGER, "number"),
                    importSegments(element, project, referenceContainer), holes);
        }

        /**
         * A "segment" element with an "index" attribute names a segment already in the project by
         * its position, the form exportSegments writes for project segments; any other element is
         * rebuilt whole by the Segment importer chosen from its "type" attribute. Element order is
         * kept here, but the constructor re-sorts each ring anyway.
         */
        private static Sequence<Segment> importSegments(SmartElement element, Project project, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
            List2<Segment> segments = new SmartList<>();
            for (SmartElement segmentElement : element.getChildren2("segment")) {
                if (segmentElement.attributeExists2("index")) {
                    segments.add(project.getSegment(segmentElement.getAttributeValue2(INTEGER, "index")));
                } else {
                    segments.add(AutomaticXMLImporter.instance(Segment.class).importFromXML(segmentElement.getAttributeValue2("type"), segmentElement, referenceContainer));
                }
            }
            return segments;
        }
    }

    private final Project project;
    private final int number;
    /**
     * Outer ring in sorted order; callers only ever receive cloneSequence() of it, never this
     * field.
     */
    private final Sequence<Segment> segments;
    /**
     * One sorted ring per hole; empty when the polygon has no hole.
     */
    private final Sequence<Sequence<Segment>> innerSegments;
    /** Surface et place du nom, gardées tant que le projet n'est pas modifié ; null si elles sont à recalculer. */
    private SecureArea area;
    /**
     * Label point derived from area; getCachedArea clears it whenever it rebuilds area, so it is
     * never computed from an older area.
     */
    private Coordinate labelLocation;
    /**
     * Project modification counter at the moment area was last built; a different current counter
     * means the cache is stale.
     */
    private long cacheCounter;

    /**
     * Crée un polygone.
     * @param project projet du polygone
     * @param number numéro du polygone, qui lui sert de nom
     * @param segments segments du contour, dans un ordre quelconque
     * @param holes segments du contour de chaque trou
     */
    public StandardPolygon(Project project, int number, Sequence<Segment> segments, Sequence<? extends Sequence<Segment>> holes) {
        this.project = project;
        this.number = number;
        // Segments may arrive in any order; what is stored is the result of
        // PolygonUtils.sortSegments, so every later read, export and ring path sees that order
        // rather than the caller's.
        this.segments = PolygonUtils.sortSegments(segments);
        List2<Sequence<Segment>> sortedHoles = new SmartList<>();
        // Each hole ring goes through the same sorting call on its own before being kept.
        sortedHoles.addAll(holes, PolygonUtils::sortSegments);
        this.innerSegments = sortedHoles;
    }

    @Override
    public String getName() {
        // The number doubles as the name: number 12 gives "12", which toString also returns.
        return String.valueOf(number);
    }

    @Override
    public String getClassName() {
        return Resource.getLabel("polygone");
    }

    @Override
    public Sequence<Segment> getSegments() {
        // Hands out cloneSequence() of the ring instead of the stored field, so the stored order
        // cannot be changed from outside.
        return segments.cloneSequence();
    }

    @Override
    public Sequence<Sequence<Segment>> getInnerSegments() {
        return innerSegments.cloneSequence();
    }

    @Override
    public SecureArea getPolygonArea() {
        // Returns a new SecureArea built from the cached one rather than the cached instance
        // itself.
        return new SecureArea(getCachedArea());
    }

    @Override
    public double getSurface() {
        // Surface is derived from the cached area, so holes are already subtracted when
        // PolygonUtils.getSurface sees it.
        return PolygonUtils.getSurface(getCachedArea());
    }

    @Override
    public boolean isSubstratumPolygon() {
        // Only the outer ring is scanned: the polygon counts as substratum when one of its
        // segments is a DummySegment whose location is BOTTOM; hole segments are never checked.
        return segments.stream().anyMatch(segment -> segment instanceof DummySegment && ((DummySegment) segment).getDummyLocation() == DummyLocation.BOTTOM);
    }

    @Override
    public synchronized void refresh() {
        // Clearing both values forces a rebuild on the next read even when the project counter has
        // not moved.
        area = null;
        labelLocation = null;
    }

    /** Surface du contour moins les trous, recalculée si le projet a été modifié depuis. */
    private synchronized SecureArea getCachedArea() {
        // Rebuilds when nothing is cached or the project has been modified since the last build;
        // labelLocation is cleared in the same step so the label always matches the new area.
        if (area == null || cacheCounter != project.getModificationCounter()) {
            cacheCounter = project.getModificationCounter();
            labelLocation = null;
            // The outer ring's path becomes the area and each hole's path is subtracted from it,
            // so an outer ring enclosing 100 with one hole of 20 leaves 80.
            area = new SecureArea(PolygonUtils.getRingPath(segments));
            for (Sequence<Segment> hole : innerSegments) {
                area.subtract(new SecureArea(PolygonUtils.getRingPath(hole)));
            }
        }
        return area;
    }

    /** Point intérieur où écrire le nom du polygone. */
    private synchronized Coordinate getLabelLocation() {
        // Called for its side effect: if the project changed, it clears labelLocation before the
        // null test below, so a label from an older geometry is never returned.
        getCachedArea();
        if (labelLocation == null) {
            // JTS getInteriorPoint gives a point that lies inside the geometry, and so outside the
            // holes, which a centroid does not promise for concave or holed shapes.
            labelLocation = PolygonUtils.getJTSGeometryFrom(this).getInteriorPoint().getCoordinate();
        }
        return labelLocation;
    }

    @Override
    public StandardPolygonPainterHelper getPainterHelper() {
        // A new helper is built on each call, but every helper reads through the shared cache, so
        // it always reflects the current geometry.
        return new StandardPolygonPainterHelper() {

            @Override
            public Shape getPolygonArea() {
                // Mirrors the area across the x axis for drawing, so a model point (2, 3) lands at
                // (2, -3).
                return AffineTransform.getScaleInstance(1.0, -1.0).createTransformedShape(getCachedArea());
            }

            @Override
            public double getCurrentCalculatedX() {
                return getLabelLocation().x;
            }

            @Override
            public double getCurrentCalculatedY() {
                return getLabelLocation().y;
            }
        };
    }

    @Override
    public GraphicalBounds getGraphicalBounds(PaintInfo paintInfo) {
        // Bounds are the bounding box of the cached area, holes included in the box since they lie
        // inside the outer ring.
        Rectangle2D bounds = getCachedArea().getBounds2D();
        return new DefaultGraphicalBounds(bounds.getMinX(), bounds.getMaxX(), bounds.getMinY(), bounds.getMaxY());
    }

    @Override
    public SelectionBounds getSelectionBounds(PaintInfo paintInfo) {
        // Selection uses the exact area shape, holes excluded, with no snapping tolerance, unlike
        // points and segments.
        return new ShapeSelectionBounds(getPolygonArea());
    }

    @Override
    public String getPaintName() {
        return Resource.getLabel("polygone") + " " + number;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("type", getClass().getSimpleName());
        // Layout read back by the importer: the number as an attribute, outer segments as direct
        // children, then one "hole" child holding each hole's segments.
        element.setAttribute2("number", number);
        exportSegments(element, segments);
        for (Sequence<Segment> hole : innerSegments) {
            SmartElement holeElement = new DefaultSmartElement("hole");
            exportSegments(holeElement, hole);
            element.addContent2(holeElement);
        }
        return element;
    }

    /** Écrit les segments d'un contour : leur rang pour ceux du projet, le segment lui-même pour les fictifs. */
    private void exportSegments(SmartElement element, Sequence<Segment> ring) {
        for (Segment segment : ring) {
            // Position in the project's own segment list; a negative result means the segment is
            // not one of the project's (the dummy segments of the class doc), so it is written
            // whole under a "segment" element instead of by index.
            int index = project.getSegmentsAsOriginalList().indexOf2(segment);
            if (index < 0) {
                element.addContent2(segment, "segment");
            } else {
                SmartElement segmentElement = new DefaultSmartElement("segment");
                segmentElement.setAttribute2("index", index);
                element.addContent2(segmentElement);
            }
        }
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StandardPolygon)) {
            return false;
        }
        StandardPolygon other = (StandardPolygon) object;
        // Order and starting segment do not matter: the outer rings must hold the same segments
        // and the holes must match as a set of sets, whatever their order; the number is not
        // compared, so two polygons with different numbers over the same segments are equal.
        return asSet(segments).equals(asSet(other.segments)) && holeSets().equals(other.holeSets());
    }

    @Override
    public int hashCode() {
        // Only the outer ring feeds the hash, which stays consistent with equals: polygons that
        // differ only in holes or number share a hash code.
        return asSet(segments).hashCode();
    }

    /**
     * Builds the set of hole sets used by equals; two holes with the same segments collapse into
     * one entry.
     */
    private Set<Set<Segment>> holeSets() {
        Set<Set<Segment>> holeSets = new HashSet<>();
        for (Sequence<Segment> hole : innerSegments) {
            holeSets.add(asSet(hole));
        }
        return holeSets;
    }

    /**
     * A segment listed twice in a ring counts once, so rings differing only by a duplicate compare
     * equal.
     */
    private static Set<Segment> asSet(Sequence<Segment> segments) {
        Set<Segment> set = new HashSet<>();
        segments.forEach(set::add);
        return set;
    }

    @Override
    public String toString() {
        return getName();
    }
}
