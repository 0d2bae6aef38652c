/*
 * Rebuilds a project's polygons from its segments with the JTS Polygonizer, then reconciles the
 * new polygons with the existing ones and applies the differences to the project. Every step reads
 * from either the full Project or the PolygonizableProject, picked by testing realProject against
 * null. Outside UNCHANGED_BOUNDS mode, segments lying on the xMin or xMax bound are replaced by
 * chains through the bound points sorted by ordinate. When a substratum envelope exists, dummy
 * corner points and a bottom line close the area at the substratum bottom. Each JTS ring is mapped
 * back to project points and segments, or to dummy segments. Created polygons are then paired with
 * old ones as identical, same-area, split or merged, and the pairings are collected in a
 * PolygonReplacementDescriptor that is built once and read afterwards through the getter.
 */
package evrilio.talren.business;

import java.awt.geom.Point2D;
import java.util.Collection;
import java.util.Collections;

import javafx.util.Pair;

import org.locationtech.jts.operation.polygonize.Polygonizer;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.talren.gui.MainFrame;

public class ProjectPolygonizer {
    /**
     * Set only by the first constructor; the other two source fields are then null.
     */
    private final Project realProject;
    private final ReadOnlyProject readOnlyProject;
    /**
     * Set, together with readOnlyProject, only by the second constructor, which leaves realProject
     * null.
     */
    private final PolygonizableProject specifiedProject;
    private final PolygonizationMode polygonizationMode;
    /**
     * Stays null until run finishes; a non-null value also makes a later run call fail.
     */
    private PolygonReplacementDescriptor polygonReplacementDescriptor;
    private static final boolean VERBOSE = false;

    public ProjectPolygonizer(Project realProject, PolygonizationMode polygonizationMode) {
        this.realProject = realProject;
        this.readOnlyProject = null;
        this.specifiedProject = null;
        this.polygonizationMode = polygonizationMode;
        polygonReplacementDescriptor = null;
    }

    public ProjectPolygonizer(ReadOnlyProject readOnlyProject, PolygonizableProject specifiedProject,
                              PolygonizationMode polygonizationMode) {
        this.realProject = null;
        this.readOnlyProject = readOnlyProject;
        this.specifiedProject = specifiedProject;
        this.polygonizationMode = polygonizationMode;
        polygonReplacementDescriptor = null;
    }

    /**
     * Runs at most once per instance and returns this, so a caller can chain
     * run().getPolygonReplacementDescriptor().
     */
    public synchronized ProjectPolygonizer run() {
        if (polygonReplacementDescriptor != null)
            throw new IllegalStateException("Can't be rerun a second time");

        double substratumBottomCotation = realProject != null ?
                realProject.getSubstratumBottomCotation() : specifiedProject.getSubstratumBottomCotation();

        final boolean validForSubstratum;
        // In BLIND mode this is always false; otherwise it is true only when the EnvelopeGenerator
        // finds a substratum envelope. It decides whether the dummy corner points and the bottom
        // line join the graph.
        if (realProject != null)
            validForSubstratum = (polygonizationMode == PolygonizationMode.BLIND) ? false :
                    new EnvelopeGenerator(realProject).getSubstratumEnvelope() != null;
        else
            validForSubstratum = (polygonizationMode == PolygonizationMode.BLIND) ? false :
                    new EnvelopeGenerator(readOnlyProject, specifiedProject).getSubstratumEnvelope() != null;

        long startTime = System.currentTimeMillis();
        Polygonizer polygonizer = new Polygonizer();
        Sequence<Point> points = realProject != null ? realProject.getPoints() : specifiedProject.getPoints();
        Sequence<Segment> segments = realProject != null ? realProject.getSegments() : specifiedProject.getSegments();
        DummyPoint xMinDummyPoint = null;
        DummyPoint xMaxDummyPoint = null;

        // Every segment of positive length is fed as it stands; zero-length segments are skipped.
        if (polygonizationMode == PolygonizationMode.UNCHANGED_BOUNDS) {
            for (Segment segment : segments)
                if (segment.getLength() > 0)
                    polygonizer.add(SegmentUtils.createLineString(segment.getPoint1(), segment.getPoint2()));

        } else {
            // A segment is left out when both of its ends lie within 0.001 of xMin, or both lie
            // within 0.001 of xMax. Those bounds are rebuilt below from the bound points, so each
            // point on a bound becomes a vertex of the chain.
            for (Segment segment : segments)
                if ((Tools.areApproximatelyEqual(segment.getPoint1().getX(), realProject != null ?
                                realProject.getXMin() : specifiedProject.getXMin(), 0.001) &&
                        Tools.areApproximatelyEqual(segment.getPoint2().getX(), realProject != null ?
                                realProject.getXMin() : specifiedProject.getXMin(), 0.001)) ||
                        (Tools.areApproximatelyEqual(segment.getPoint1().getX(), realProject != null ? realProject
                                        .getXMax() : specifiedProject.getXMax(), 0.001) &&
                                Tools.areApproximatelyEqual(segment.getPoint2().getX(), realProject != null ?
                                        realProject.getXMax() : specifiedProject.getXMax(), 0.001)))
                    continue;
                else if (segment.getLength() > 0)
                    polygonizer.add(SegmentUtils.createLineString(segment.getPoint1(), segment.getPoint2()));

            // Gathers every point whose abscissa is within 0.001 of xMin.
            List2<Point> boundPoints = new SmartList<>();
            for (Point point : points)
                if (Tools.areApproximatelyEqual(point.getX(), realProject != null ? realProject.getXMin() : specifiedProject.getXMin(),
                        0.001))
                    boundPoints.add(point);

            // Both dummy points are created in this mode even when they are not linked, because
            // the ring mapping below compares ring vertices against their coordinates. Each sits
            // at its bound's abscissa at the substratum bottom.
            xMinDummyPoint = new DummyPoint(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                    DummyLocation.X_MIN, new Point2D.Double(realProject != null ? realProject.getXMin() :
                    specifiedProject.getXMin(), substratumBottomCotation));
            if (validForSubstratum)
                boundPoints.add(xMinDummyPoint);

            // Sorting by ordinate makes consecutive entries neighbours along the bound, so n
            // points give up to n-1 edges. For example, points at y 0, 5, 5 and 10 give edges 0–5
            // and 5–10, because the zero-length pair is skipped.
            Collections.sort(boundPoints, Vertex.VERTEX_ORDINATE_COMPARATOR);
            for (int i = 1; i < boundPoints.size(); i++)
                if (boundPoints.get(i - 1).distance(boundPoints.get(i).getPoint2D()) > 0)
                    polygonizer.add(SegmentUtils.createLineString(boundPoints.get(i - 1), boundPoints.get(i)));

            // The same list is reused for the xMax bound.
            boundPoints.clear();
            for (Point point : points)
                if (Tools.areApproximatelyEqual(point.getX(), realProject != null ? realProject.getXMax() : specifiedProject.getXMax(), 0.001))
                    boundPoints.add(point);

            xMaxDummyPoint = new DummyPoint(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                    DummyLocation.X_MAX, new Point2D.Double(realProject != null ? realProject.getXMax() :
                    specifiedProject.getXMax(), substratumBottomCotation));
            if (validForSubstratum)
                boundPoints.add(xMaxDummyPoint);

            Collections.sort(boundPoints, Vertex.VERTEX_ORDINATE_COMPARATOR);
            for (int i = 1; i < boundPoints.size(); i++)
                if (boundPoints.get(i - 1).distance(boundPoints.get(i).getPoint2D()) > 0)
                    polygonizer.add(SegmentUtils.createLineString(boundPoints.get(i - 1), boundPoints.get(i)));

            // The bottom line joins the two dummy corners and is skipped when xMin equals xMax,
            // which would make it zero-length.
            if (validForSubstratum && (realProject != null ? realProject.getXMin() : specifiedProject.getXMin()) !=
                    (realProject != null ? realProject.getXMax() : specifiedProject.getXMax()))
                polygonizer.add(SegmentUtils.createLineString(realProject != null ? realProject.getXMin() : specifiedProject.getXMin(),
                        substratumBottomCotation, realProject != null ? realProject.getXMax() : specifiedProject.getXMax(),
                        substratumBottomCotation));
        }

        List2<Polygon> createdPolygons = new SmartList<>();
        Sequence<? extends ReadOnlyPolygon> polygons = realProject != null ? realProject.getPolygons() : specifiedProject.getPolygons();
        // These JTS calls return raw Collections, so the elements are cast below.
        Collection polygonizerPolygons = polygonizer.getPolygons();
        Collection cutEdges = polygonizer.getCutEdges();
        Collection dangles = polygonizer.getDangles();
        Collection invalidRingLines = polygonizer.getInvalidRingLines();
        long timeNeeded = System.currentTimeMillis() - startTime;
        // Logs the timing and diagnostics when verbose, when the run took 10 ms or more, or when
        // JTS reported any cut edge, dangle or invalid ring line.
        if (VERBOSE || timeNeeded >= 10 || !cutEdges.isEmpty() || !dangles.isEmpty() || !invalidRingLines.isEmpty())
            Common.getLogger().info("Project polygonized in " + timeNeeded + " ms with " + polygonizerPolygons.size() + " polygon(s), " +
                    cutEdges.size() + " cut edge(s), " + dangles.size() + " dangle(s) and " + invalidRingLines.size() + " invalid ring line(s)");

        for (Object o : polygonizerPolygons) {
            org.locationtech.jts.geom.Polygon p = (org.locationtech.jts.geom.Polygon) o;
            org.locationtech.jts.geom.LinearRing exteriorRing = p.getExteriorRing();
            List2<Point> foundPoints = new SmartList<>();

            // A JTS ring repeats its first coordinate at the end, so the last point is skipped to
            // avoid mapping the first vertex twice.
            for (int i = 0; i < exteriorRing.getNumPoints() - 1; i++) {
                boolean found = false;

                // The first project point within 1e-6 on both axes is taken, so two points at the
                // same spot always map to whichever comes first in the sequence.
                for (Point point : points)
                    if (Tools.areApproximatelyEqual(point.getX(), exteriorRing.getPointN(i).getX(), 1e-6) &&
                            Tools.areApproximatelyEqual(point.getY(), exteriorRing.getPointN(i).getY(), 1e-6)) {
                        foundPoints.add(point);
                        found = true;
                        break;
                    }

                // The dummy points are non-null here because they are created in every mode except
                // UNCHANGED_BOUNDS. A vertex that matches neither a point nor a dummy point adds
                // nothing to foundPoints.
                if (!found && polygonizationMode != PolygonizationMode.UNCHANGED_BOUNDS)
                    if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1e-6) &&
                            Tools.areApproximatelyEqual(xMinDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1e-6))
                        foundPoints.add(xMinDummyPoint);
                    else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), exteriorRing.getPointN(i).getX(), 1e-6) &&
                            Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), exteriorRing.getPointN(i).getY(), 1e-6))
                        foundPoints.add(xMaxDummyPoint);
            }

            List2<Segment> foundSegments = new SmartList<>();

            // Walks consecutive pairs of mapped points, wrapping the last back to the first. It
            // looks up the segment by object identity in either direction, so the polygon shares
            // the project's own Segment instances.
            segmentLoop:
            for (int i = 0; i < foundPoints.size(); i++) {
                Point firstPoint = foundPoints.get(i);
                Point secondPoint = foundPoints.get(i == foundPoints.size() - 1 ? 0 : i + 1);
                boolean found = false;

                for (Segment segment : segments) {
                    if ((segment.getPoint1() == firstPoint && segment.getPoint2() == secondPoint) ||
                            (segment.getPoint2() == firstPoint && segment.getPoint1() == secondPoint)) {
                        foundSegments.add(segment);
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    // In this mode there are no dummy points, so the fallback looks for a segment
                    // whose ends have exactly equal coordinates (either direction). This covers
                    // distinct Point objects at the same place; if none is found, the edge adds
                    // nothing.
                    if (polygonizationMode == PolygonizationMode.UNCHANGED_BOUNDS) {
                        for (Segment segment : segments)
                            if ((segment.getPoint1().getX() == firstPoint.getX() && segment.getPoint1().getY() == firstPoint.getY() &&
                                    segment.getPoint2().getX() == secondPoint.getX() && segment.getPoint2().getY() == secondPoint.getY()) ||
                                    (segment.getPoint1().getX() == secondPoint.getX() && segment.getPoint1().getY() == secondPoint.getY() &&
                                            segment.getPoint2().getX() == firstPoint.getX() && segment.getPoint2().getY() == firstPoint.getY())) {
                                foundSegments.add(segment);
                                found = true;
                                continue segmentLoop;
                            }

                    } else if (DummyLocation.getDummyLocation(firstPoint, realProject != null ? realProject : specifiedProject) ==
                            DummyLocation.getDummyLocation(secondPoint, realProject != null ? realProject : specifiedProject)) {
                        foundSegments.add(new DummySegment(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                                DummyLocation.getDummyLocation(firstPoint, realProject != null ? realProject : specifiedProject),
                                firstPoint, secondPoint));

                    } else
                        foundSegments.add(new DummySegment(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                                DummyLocation.BOTTOM, firstPoint, secondPoint));
                }
            }

            // Each interior ring is mapped with the same point and segment matching as the
            // exterior ring and becomes one hole.
            List2<Sequence<Segment>> holes = new SmartList<>();

            for (int h = 0; h < p.getNumInteriorRing(); h++) {
                org.locationtech.jts.geom.LinearRing hole = p.getInteriorRingN(h);
                List2<Point> holeFoundPoints = new SmartList<>();

                for (int i = 0; i < hole.getNumPoints() - 1; i++) {
                    boolean found = false;

                    for (Point point : points)
                        if (Tools.areApproximatelyEqual(point.getX(), hole.getPointN(i).getX(), 1e-6) &&
                                Tools.areApproximatelyEqual(point.getY(), hole.getPointN(i).getY(), 1e-6)) {
                            holeFoundPoints.add(point);
                            found = true;
                            break;
                        }

                    if (!found && polygonizationMode != PolygonizationMode.UNCHANGED_BOUNDS)
                        if (Tools.areApproximatelyEqual(xMinDummyPoint.getX(), hole.getPointN(i).getX(), 1e-6) &&
                                Tools.areApproximatelyEqual(xMinDummyPoint.getY(), hole.getPointN(i).getY(), 1e-6))
                            holeFoundPoints.add(xMinDummyPoint);
                        else if (Tools.areApproximatelyEqual(xMaxDummyPoint.getX(), hole.getPointN(i).getX(), 1e-6) &&
                                Tools.areApproximatelyEqual(xMaxDummyPoint.getY(), hole.getPointN(i).getY(), 1e-6))
                            holeFoundPoints.add(xMaxDummyPoint);
                }

                List2<Segment> holeFoundSegments = new SmartList<>();

                holeSegmentLoop:
                for (int i = 0; i < holeFoundPoints.size(); i++) {
                    Point firstPoint = holeFoundPoints.get(i);
                    Point secondPoint = holeFoundPoints.get(i == holeFoundPoints.size() - 1 ? 0 : i + 1);
                    boolean found = false;

                    for (Segment segment : segments)
                        if ((segment.getPoint1() == firstPoint && segment.getPoint2() == secondPoint) ||
                                (segment.getPoint2() == firstPoint && segment.getPoint1() == secondPoint)) {
                            holeFoundSegments.add(segment);
                            found = true;
                            break;
                        }

                    if (!found) {
                        if (polygonizationMode == PolygonizationMode.UNCHANGED_BOUNDS) {
                            for (Segment segment : segments)
                                if ((segment.getPoint1().getX() == firstPoint.getX() && segment.getPoint1().getY() == firstPoint.getY() &&
                                        segment.getPoint2().getX() == secondPoint.getX() && segment.getPoint2().getY() == secondPoint.getY()) ||
                                        (segment.getPoint1().getX() == secondPoint.getX() && segment.getPoint1().getY() == secondPoint.getY() &&
                                                segment.getPoint2().getX() == firstPoint.getX() && segment.getPoint2().getY() == firstPoint.getY())) {
                                    holeFoundSegments.add(segment);
                                    found = true;
                                    continue holeSegmentLoop;
                                }

                        } else if (DummyLocation.getDummyLocation(firstPoint, realProject != null ? realProject :
                                specifiedProject) == DummyLocation.getDummyLocation(secondPoint, realProject != null ?
                                realProject : specifiedProject))
                            holeFoundSegments.add(new DummySegment(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                                    DummyLocation.getDummyLocation(firstPoint, realProject != null ? realProject : specifiedProject),
                                    firstPoint, secondPoint));
                        else
                            holeFoundSegments.add(new DummySegment(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                                    DummyLocation.BOTTOM, firstPoint, secondPoint));
                    }
                }

                // The hole is stored as a sequence cloned from its segment list.
                holes.add(holeFoundSegments.cloneSequence());
            }

            // Rings that map to fewer than three segments are dropped with a warning. Numbering
            // starts from the count of existing plus already created polygons and goes through
            // PolygonUtils.getNextValidNumber.
            if (foundSegments.size() >= 3)
                createdPolygons.add(new StandardPolygon(realProject != null ? realProject : specifiedProject.getProjectInstance(),
                        PolygonUtils.getNextValidNumber(createdPolygons.size() + polygons.size(),
                                realProject != null ? realProject : specifiedProject), foundSegments.cloneSequence(), holes));
            else
                Common.getLogger().warn("A polygon was being created with less than three segments");
        }

        // With no existing polygons there is nothing to match, so all created polygons form one
        // replacement keyed by null and are added as they are.
        if (polygons.isEmpty()) {
            PolygonReplacementDescriptorBuilder builder = PolygonReplacementDescriptorBuilder.builder();

            if (!createdPolygons.isEmpty())
                builder.addPolygonReplacement(null, createdPolygons);

            if (realProject != null)
                realProject.addPolygons(createdPolygons);
            else
                specifiedProject.addPolygons(createdPolygons);

            polygonReplacementDescriptor = builder.build();

        } else {
            List2<ReadOnlyPolygon> removedPolygons = new SmartList<>();

            // An old polygon equal to a created one is kept, and the created duplicate is dropped.
            // Every other old polygon becomes a removal candidate. The loops iterate over array
            // copies because they remove from the lists they read.
            polygonLoop:
            for (ReadOnlyPolygon oldPolygon : polygons) {
                for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                    if (oldPolygon.equals(createdPolygon)) {
                        createdPolygons.remove(createdPolygon);
                        continue polygonLoop;
                    }
                }

                removedPolygons.add(oldPolygon);
            }

            PolygonReplacementDescriptorBuilder builder = PolygonReplacementDescriptorBuilder.builder();

            // For each removed polygon, a created polygon of approximately equal area ends the
            // search as its replacement, along with any pieces collected so far. A created polygon
            // that is part of the removed one is gathered as a piece of a split.
            removedLoop:
            for (ReadOnlyPolygon removedPolygon : removedPolygons.toArray(new ReadOnlyPolygon[removedPolygons.size()])) {
                List2<Polygon> replacers = new SmartList<>();

                for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                    SecureArea removedArea = new SecureArea(removedPolygon.getPolygonArea());
                    SecureArea createdArea = createdPolygon.getPolygonArea();

                    if (PolygonUtils.areApproximatelyEqualForPolygonization(removedArea, createdArea)) {
                        replacers.add(createdPolygon);
                        createdPolygons.remove(createdPolygon);
                        removedPolygons.remove(removedPolygon);
                        builder.addPolygonReplacement(removedPolygon, replacers);
                        continue removedLoop;
                    }

                    if (PolygonUtils.isPolygonPartOf(removedPolygon, createdPolygon)) {
                        replacers.add(createdPolygon);
                        createdPolygons.remove(createdPolygon);
                    }
                }

                if (!replacers.isEmpty()) {
                    builder.addPolygonReplacement(removedPolygon, replacers);
                    removedPolygons.remove(removedPolygon);
                }
            }

            // Remaining created polygons are checked for merges. A removed polygon counts as an
            // ancestor when its area intersected with the created area is approximately the whole
            // removed area, meaning it lies inside the created polygon. The created area is
            // rebuilt from the created polygon on each pass before the intersection.
            for (Polygon createdPolygon : createdPolygons.toArray(new Polygon[createdPolygons.size()])) {
                List2<ReadOnlyPolygon> ancestors = new SmartList<>();

                for (ReadOnlyPolygon removedPolygon : removedPolygons.toArray(new ReadOnlyPolygon[removedPolygons.size()])) {
                    SecureArea removedArea = removedPolygon.getPolygonArea();
                    SecureArea createdArea = new SecureArea(createdPolygon.getPolygonArea());
                    createdArea.intersect(removedArea);

                    if (PolygonUtils.areApproximatelyEqualForPolygonization(createdArea, removedArea)) {
                        ancestors.add(removedPolygon);
                        removedPolygons.remove(removedPolygon);
                    }
                }

                if (!ancestors.isEmpty()) {
                    // Ancestors are ordered by the surface comparator, and each one gets its own
                    // replacement entry pointing to the single merged polygon.
                    Collections.sort(ancestors, PolygonUtils.SURFACE_COMPARATOR);

                    for (ReadOnlyPolygon ancestor : ancestors) {
                        List2<Polygon> list = new SmartList<>();
                        list.add(createdPolygon);
                        builder.addPolygonReplacement(ancestor, list);
                    }

                    createdPolygons.remove(createdPolygon);
                }
            }

            // Removed polygons left unmatched are replaced by an empty list, which means they are
            // deleted with no successor.
            for (ReadOnlyPolygon removedPolygon : removedPolygons)
                builder.addPolygonReplacement(removedPolygon, new SmartList<>());

            // Created polygons left unmatched have no predecessor, so they go under a null key.
            if (!createdPolygons.isEmpty())
                builder.addPolygonReplacement(null, createdPolygons);

            PolygonReplacementDescriptor descriptor = builder.build();
            // Mirrors the project's polygon set while the replacements are applied. This lets a
            // merged polygon named by several ancestors be added only once.
            List2<ReadOnlyPolygon> remainingPolygons = new SmartList<>(polygons);

            for (Pair<ReadOnlyPolygon, Sequence<Polygon>> replacement : descriptor.getPolygonReplacements())
                if (replacement.getKey() == null)
                    for (Polygon newPolygon : replacement.getValue()) {
                        remainingPolygons.add(newPolygon);

                        if (realProject != null)
                            realProject.addPolygon(newPolygon);
                        else
                            specifiedProject.addPolygon(newPolygon);
                    }

                else {
                    // Clears the GUI selection when it points at the polygon being removed, but
                    // only when the main frame exists.
                    if (MainFrame.isMainFrameInitialized() && MainFrame.getMainFrame().getGraphicalPanel().getSelectedPaintable() == replacement.getKey())
                        MainFrame.getMainFrame().getGraphicalPanel().setSelectedPaintable(null);

                    remainingPolygons.remove(replacement.getKey());

                    if (realProject != null)
                        realProject.removePolygon(replacement.getKey());
                    else
                        specifiedProject.removePolygon(replacement.getKey());

                    for (Polygon replacer : replacement.getValue())
                        if (!remainingPolygons.contains(replacer)) {
                            remainingPolygons.add(replacer);

                            if (realProject != null)
                                realProject.addPolygon(replacer);
                            else
                                specifiedProject.addPolygon(replacer);
                        }
                }

            polygonReplacementDescriptor = descriptor;
        }

        // The project is synchronized with the final descriptor in both the empty and the
        // reconciling branch.
        if (realProject != null)
            realProject.synchronizePolygons(polygonReplacementDescriptor);
        else
            specifiedProject.synchronizePolygons(polygonReplacementDescriptor);
        return this;
    }

    /**
     * Returns null until run has finished.
     */
    public PolygonReplacementDescriptor getPolygonReplacementDescriptor() {
        return polygonReplacementDescriptor;
    }
}
