/*
 * Checks geometry rules on projects built by ScriptedProject and on SegmentUtils directly.
 * Distances are measured to the segment, so a point past an end is nearest to that end. Segments
 * intersect only within their bounds, touching ends included. A holed polygon leaves its hole out
 * of its area and surface, and parts cut from it without a zone point still get its soil layer.
 * The last test follows the slope envelope and how disabling a polygon in a stage changes it.
 */
package evrilio.talren.business;

import static evrilio.talren.business.ScriptedProject.point;
import static evrilio.talren.business.ScriptedProject.polygonAt;
import static evrilio.talren.business.ScriptedProject.segment;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.List2;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;

/**
 * Tests des règles de la géométrie : distance d'un point à un segment, intersection de segments, contenu d'un
 * polygone et polygones recoupés, enveloppe automatique d'un talus.
 */
class GeometryTest {

    /** Carré ABCD de 10 m, percé d'un carré EFGH de 2 m : argile autour, sable dedans. */
    private static final String[] HOLED_SQUARE = {"point A 0 0", "point B 10 0", "point C 10 10", "point D 0 10",
        "point E 4 4", "point F 6 4", "point G 6 6", "point H 4 6", "segment AB A B", "segment BC B C", "segment CD C D",
        "segment DA D A", "segment EF E F", "segment FG F G", "segment GH G H", "segment HE H E",
        "layer Argile 19 10 25", "layer Sable 18 0 30", "zone Argile 1 5", "zone Sable 5 5"};

    /**
     * Clears the project held by ProjectUtils between tests.
     */
    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void pointDistanceToSegmentIsMeasuredToTheSegmentNotToItsLine() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        Segment plateau = segment(project, "AB"), foot = segment(project, "CD");
        // A point 0.0005 off counts as on the segment and one 0.01 off does not, which bounds the
        // tolerance.
        assertTrue(plateau.isPointOnSegment(new Point2D.Double(5, 10.0005)));
        assertFalse(plateau.isPointOnSegment(new Point2D.Double(5, 10.01)));
        assertFalse(plateau.isPointOnEdge(new Point2D.Double(12, 10)));
        // (13, 4) projects past (10, 0), so the nearest point is clamped to that end; (4, 3)
        // projects inside, onto (4, 0).
        assertEquals(new Point2D.Double(10, 0), SegmentUtils.getNearestPointOnSegment(new Point2D.Double(0, 0), new Point2D.Double(10, 0), new Point2D.Double(13, 4)));
        assertEquals(new Point2D.Double(4, 0), SegmentUtils.getNearestPointOnSegment(new Point2D.Double(0, 0), new Point2D.Double(10, 0), new Point2D.Double(4, 3)));
        // la droite du plateau passe à 1 m du point, le plateau lui-même à 15 m ; le pied est à 5 m
        List2<Segment> sorted = new SmartList<>(plateau, foot);
        sorted.sort(new EdgeDistanceComparator(new Point2D.Double(25, 9)));
        assertEquals(List.of(foot, plateau), sorted);
    }

    @Test
    void segmentsIntersectOnlyWithinTheirBounds() {
        // Crossing diagonals meet at (5, 5); segments joined end to end also intersect there.
        assertEquals(new Point2D.Double(5, 5), SegmentUtils.getIntersectionPoint(0, 0, 10, 10, 0, 10, 10, 0));
        assertEquals(new Point2D.Double(5, 5), SegmentUtils.getIntersectionPoint(0, 0, 5, 5, 5, 5, 10, 0));
        // The lines of (0,0)-(1,1) and (0,10)-(10,0) cross at (5, 5), outside the first segment,
        // so null; parallel segments give null too.
        assertNull(SegmentUtils.getIntersectionPoint(0, 0, 1, 1, 0, 10, 10, 0));
        assertNull(SegmentUtils.getIntersectionPoint(0, 0, 10, 0, 0, 1, 10, 1));
    }

    @Test
    void polygonCoversItsInteriorButNotItsHolesAndItsPartsKeepItsSoilLayerWhenCut() throws Exception {
        Project project = ScriptedProject.build(HOLED_SQUARE);
        Polygon holed = polygonAt(project, 1, 5), inner = polygonAt(project, 5, 5);
        SecureArea area = holed.getPolygonArea();
        assertTrue(area.contains(2, 2));
        assertFalse(area.contains(5, 5));
        assertFalse(area.contains(11, 5));
        // 100 m² for the outer square less 4 m² for the hole.
        assertEquals(96.0, holed.getSurface(), 1e-9);
        // Neither polygon is part of the other even though the inner one fills the hole.
        assertFalse(PolygonUtils.isPolygonPartOf(holed, inner));
        assertFalse(PolygonUtils.isPolygonPartOf(inner, holed));
        // A polygon built from the same edges listed out of contour order is equal to inner.
        assertEquals(inner, new StandardPolygon(project, 9, new SmartList<>(segment(project, "GH"), segment(project, "EF"),
                segment(project, "HE"), segment(project, "FG")), new SmartList<>()));

        // les diagonales AE et GC coupent l'anneau en deux : la partie sans zone reçoit aussi l'argile
        project = ScriptedProject.build(Stream.concat(Stream.of(HOLED_SQUARE), Stream.of("segment AE A E", "segment GC G C", "stage Phase1")).toArray(String[]::new));
        Polygon upperPart = polygonAt(project, 1, 5), lowerPart = polygonAt(project, 5, 1);
        // The cuts split the 96 m² ring into two halves of 48 m².
        assertEquals(48.0, lowerPart.getSurface(), 1e-9);
        // The lower part holds no zone point yet gets Argile, from the project and from the
        // current stage alike.
        assertEquals("Argile", project.getAffectedSoilLayerForPolygon(lowerPart).getName());
        assertEquals("Argile", project.getCurrentStage().getAffectedSoilLayerForPolygon(lowerPart).getName());
        assertEquals("Argile", project.getAffectedSoilLayerForPolygon(upperPart).getName());
        assertEquals("Sable", project.getAffectedSoilLayerForPolygon(polygonAt(project, 5, 5)).getName());
    }

    @Test
    void automaticEnvelopeFollowsTheTopOfTheActiveSoil() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        AutomaticEnvelope<Segment, Point> slope = new EnvelopeGenerator(project).getSlopeEnvelope(null);
        assertArrayEquals(new Segment[] {segment(project, "AB"), segment(project, "BC"), segment(project, "CD")}, slope.getEnvelopeEdges());
        assertEquals(List.of(point(project, "A"), point(project, "B"), point(project, "C"), point(project, "D")), slope.getEnvelopeVertices().stream().toList());
        // Location and point convert both ways: (14, 7) is at 15 and location 15 gives x = 14.
        assertEquals(15, slope.getAbsoluteLocationOfPointInEnvelope(new Point2D.Double(14, 7)), 1e-9);
        assertEquals(14, slope.getPointAtAbsoluteLocationInEnvelope(15).getX(), 1e-9);
        assertFalse(slope.isPointInEnvelope(new Point2D.Double(15, 4)));

        // phase où le remblai est excavé
        Stage excavation = project.getCurrentStage();
        // Disabling the polygon containing (5, 8) in the current stage changes that stage's
        // envelope, which then starts at E.
        excavation.setPolygonEnabled(polygonAt(project, 5, 8), false);
        assertEquals(List.of(point(project, "E"), point(project, "C"), point(project, "D")),
                new EnvelopeGenerator(project).getSlopeEnvelope(excavation).getEnvelopeVertices().stream().toList());
        // The substratum envelope has the single edge FG.
        assertArrayEquals(new Segment[] {segment(project, "FG")}, new EnvelopeGenerator(project).getSubstratumEnvelope().getEnvelopeEdges());
    }
}
