/*
 * Compiles the scripted slope for its current situation and splits an input interval into evenly
 * spaced points along the compiled envelope. Each point carries an orientation taken from the
 * segment it lies on. The test also covers a zero division count and segment indices given in
 * decreasing order, which must throw.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.talren.business.SituationUtils.OrientedDivision;
import evrilio.talren.business.generic.GenericPoint;
import evrilio.talren.business.generic.GenericSegment;
import evrilio.talren.business.kernel.KernelCompilator;

/**
 * Tests de la division des intervalles d'entrée et de sortie le long de l'enveloppe compilée pour le calcul.
 */
class SituationUtilsTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void divisionsAreEvenlySpacedAlongTheEnvelopeAndMarkedAcrossTheirSegment() throws Exception {
        // intervalle d'entrée du milieu du plateau AB au pied C de la pente, donné au-dessus du terrain
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        Situation situation = project.getCurrentStage().getCurrentSituation();
        // The left point is set 0.5 above the plateau and the right point 1 below C, yet the
        // divisions start at (5, 10) and end at (18, 4), on the ground.
        situation.setLeftInputIntervalPoint(new Point2D.Double(5, 10.5));
        situation.setRightInputIntervalPoint(new Point2D.Double(18, 3));
        situation.setInputIntervalDivisionCount(3);
        KernelCompilator compilator = new KernelCompilator(project, situation);
        Envelope<GenericSegment<GenericPoint>, GenericPoint> envelope = compilator.getProducedSlopeEnvelope();

        // The two segment indices, 0 then 1, must not decrease, as the last call of the test
        // shows.
        OrientedDivision[] divisions = SituationUtils.computeIntervalDivisions(envelope, 0, 1, compilator.getProducedLeftInputIntervalPoint().getPoint2D(),
                compilator.getProducedRightInputIntervalPoint().getPoint2D(), situation.getInputIntervalDivisionCount());
        // The path runs 5 along AB from (5, 10) to B, then 10 down BC (run 8, drop 6), 15 in all.
        // Three divisions give steps of 5, landing on B, on (14, 7) halfway down BC, and on C.
        double[][] expected = {{5, 10}, {10, 10}, {14, 7}, {18, 4}};
        assertEquals(expected.length, divisions.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(new Point2D.Double(expected[i][0], expected[i][1]), divisions[i].getPoint());
            assertEquals(divisions[i].getPoint(), divisions[i].getRealPoint());
            // The orientation is the segment direction plus π/2: π/2 on horizontal AB, where B
            // still counts, and atan2(−6, 8) + π/2 on BC.
            assertEquals(i <= 1 ? Math.PI / 2 : Math.atan2(-6, 8) + Math.PI / 2, divisions[i].getOrientation(), 1e-12);
        }
        // no division: the left point alone
        OrientedDivision[] single = SituationUtils.computeIntervalDivisions(envelope, 1, 1, new Point2D.Double(14, 7), new Point2D.Double(14, 7), 0);
        assertEquals(1, single.length);
        // (14, 7) already lies on BC and comes back unchanged.
        assertEquals(new Point2D.Double(14, 7), single[0].getRealPoint());
        // segments out of order
        assertThrows(IllegalArgumentException.class, () -> SituationUtils.computeIntervalDivisions(envelope, 1, 0, new Point2D.Double(14, 7), new Point2D.Double(5, 10), 2));
    }
}
