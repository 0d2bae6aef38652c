/*
 * Runs stability calculations of scripted slopes through the kernel and checks results against
 * each other rather than against fixed values: the critical circle has the smallest factor, a
 * yield design spiral grows with cohesion and friction, and the perturbations method and a polygon
 * inscribed in the circle reproduce Bishop's factor. It also checks that a wall calculation is
 * routed to the file-driven kernel, and that rejected input or a search leaving no surface ends in
 * a protocol error with no results loaded. A kernel of its own, killed during a long search, must
 * finish the calculation without a normal termination. Most tests go through
 * ScriptedProject.calculate; the last one also drives initialize, launch and kill on its own
 * KernelManager.
 */
package evrilio.talren.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.common.task.List;
import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.PolygonalSurfacePoint;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.gui.TestMainFrame;

/**
 * Calculs par le noyau piloté par socket (son remplaçant de stubs/bin), comme le calcul en mode console les lance :
 * {@link KernelManager#initialize()} puis {@link KernelManager#launchStabilityCalculation}, suivi jusqu'à la fin.
 */
@ExtendWith(TestMainFrame.class)
class KernelManagerTest {

    @Test
    void criticalCircleIsTheLeastSafe() throws Exception {
        // automatic_search yields several failure surfaces, which the loop below compares with the
        // critical one.
        Project project = ScriptedProject.build(ScriptedProject.slope("water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20", "automatic_search 5 0"));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        StabilityResultManager results = situation.getStabilityResultManager();

        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(project, situation).getCalculationState());
        FailureSurface critical = results.getCriticalFailureSurface();
        assertTrue(critical instanceof FailureCircle);
        double f = critical.getTotalF();
        // A loose range that only rules out absurd factors; the exact value is not fixed.
        assertTrue(f > 0.3 && f < 10, "F = " + f);
        // The critical surface must have the smallest total factor of all surfaces returned, ties
        // allowed.
        for (FailureSurface surface : results.getFailureSurfaces()) {
            assertTrue(surface.getTotalF() >= f);
        }
        // A non-empty .out temporary file shows the results were also written out.
        assertTrue(results.getTemporaryFile(StandardResultFileExtension.OUT).length() > 0, "results copied to the .out file");
    }

    @Test
    void wallCalculationGoesToTheFileDrivenKernelWhoseResultFileItsManagerLooksFor() throws Exception {
        // The project goes through XML so the wall settings are set as attributes and read back by
        // the import, as when a file is opened.
        SmartElement element = ScriptedProject.build(ScriptedProject.SLOPE).exportToXML("project");
        element.setAttribute2("stabilityCalculationType", StabilityCalculationType.WALL_CALCULATION);
        element.getChild2("stage").getChild2("situation").setAttribute2("wallStabilityCalculationType",
            WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);
        // relu comme à l'ouverture d'un fichier (que le mode démonstration refuse pour un mur)
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        // The import is given a file reference named file, as when a project is opened.
        references.addReference("file", new File("mur.t6p"));
        Project project = XMLUtils.importFromXML(StandardProject.class, element, references);
        Situation wall = project.getStage(0).getSituation(0);

        // Although the project asks for the new kernel, shouldUseNewKernel is false for this wall
        // situation, whose results manager then expects RRP as its main file.
        assertTrue(project.getUseNewKernel());
        assertFalse(KernelManager.shouldUseNewKernel(project, wall));
        assertEquals(StandardResultFileExtension.RRP, wall.getStabilityResultManager().getMainExtension());
    }

    /** Calcule une situation et rend le F de sa surface critique. */
    private static double criticalF(Project project, Situation situation) throws Exception {
        // Fails unless the calculation ends normally, so any returned F comes from a completed
        // run.
        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(project, situation).getCalculationState());
        return situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
    }

    @Test
    void yieldDesignGivesTheCriticalSpiralWhoseGammaFollowsTheSoil() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.slope("situation Rupture yield_design"));
        // withIntervals is applied to the last situation, the one the script added, and its result
        // is the situation calculated below.
        Situation situation = ScriptedProject.withIntervals(project.getCurrentStage().getSituations().getLast(), 5);
        SoilLayer fill = project.getSoilLayer(0);
        // Cohesion 5 is the base against which the later runs are compared.
        fill.setCohesion(5);

        double gamma = criticalF(project, situation);
        FailureSpiral spiral = (FailureSpiral) situation.getStabilityResultManager().getCriticalFailureSurface();
        assertTrue(gamma > 0 && gamma < 10, "Γ = " + gamma);
        // The input point must lie at y = 10 within 1e-9; the output point at x of at least 16 and
        // the pole above y = 10.
        assertEquals(10, spiral.getInputConstructionPoint().getY(), 1e-9);
        assertTrue(spiral.getOutputConstructionPoint().getX() >= 16 && spiral.getPole().getY() > 10);
        // Cohesion raised from 5 to 10, then back to 5 with friction set to 32, must each give a
        // larger Γ; cohesion is restored first so only one parameter differs from the base run.
        fill.setCohesion(10);
        assertTrue(criticalF(project, situation) > gamma);
        fill.setCohesion(5);
        fill.setFrictionAngle(32);
        assertTrue(criticalF(project, situation) > gamma);
    }

    @Test
    void perturbationsAndAPolygonalSurfaceGiveTheFactorOfBishopOnTheSameCircle() throws Exception {
        // un seul cercle : centre (14, 14), rayon 5,6 (distance au talus) + 5,4 = 11, de la crête (3,75 ; 10) au pied (18,58 ; 4)
        Project project = ScriptedProject.build(ScriptedProject.slope("grid_search 14 14 1 1 1 1 5.4 1",
            "situation Perturbations perturbations", "grid_search 14 14 1 1 1 1 5.4 1", "situation Polygone bishop"));
        Sequence<Situation> situations = project.getCurrentStage().getSituations();
        double bishop = criticalF(project, situations.get(0));
        FailureCircle circle = (FailureCircle) situations.get(0).getStabilityResultManager().getCriticalFailureSurface();
        // Radius 11 confirms the grid gave the single circle described above.
        assertEquals(11, circle.getRadius(), 1e-9);

        double perturbations = criticalF(project, situations.get(1));
        // The perturbations factor must stay within 5% of Bishop's on the same circle, with a
        // finite lambda.
        assertEquals(bishop, perturbations, 0.05 * bishop);
        assertTrue(Double.isFinite(((FailureCircle) situations.get(1).getStabilityResultManager().getCriticalFailureSurface()).getLambda()));

        Situation polygonal = situations.get(2);
        polygonal.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
        // Where the circle of centre (14, 14) and radius 11 meets y = 10 and y = 4: (x − 14)² is
        // 121 − 16 = 105 at the crest and 121 − 100 = 21 at the toe, so xa = 14 − √105 ≈ 3.75 and
        // xb = 14 + √21 ≈ 18.58.
        double xa = 14 - Math.sqrt(121 - 16), xb = 14 + Math.sqrt(21);
        for (int i = 0; i <= 20; i++) {
            double x = xa + (xb - xa) * i / 20;
            // 21 points evenly spaced in x lie on the lower half of the circle, each with pore
            // pressure 0; Math.max keeps the root's argument from going negative.
            polygonal.addPolygonalSurfacePoint(i, new PolygonalSurfacePoint(x, 14 - Math.sqrt(Math.max(0, 121 - (x - 14) * (x - 14))), 0));
        }
        double inscribed = criticalF(project, polygonal);
        assertTrue(polygonal.getStabilityResultManager().getCriticalFailureSurface() instanceof FailurePolyline);
        // The inscribed polyline must give Bishop's factor within 3%.
        assertEquals(bishop, inscribed, 0.03 * bishop);

        // pressions interstitielles données le long de la surface : F les suit
        project.getCurrentStage().setHydraulicConditionType(HydraulicConditionType.GIVEN_HYDRAULIC_DATA_ALONG_FAILURE_SURFACE);
        // With every given pressure still 0, switching the hydraulic condition leaves F unchanged
        // to 1e-9.
        double previous = criticalF(project, polygonal);
        assertEquals(inscribed, previous, 1e-9);
        for (double u : new double[] { 20, 40 }) {
            // Only inner points 1 to 19 get the pressure; end points 0 and 20 keep 0.
            for (int i = 1; i < 20; i++) {
                PolygonalSurfacePoint point = polygonal.getPolygonalSurfacePoint(i);
                polygonal.setPolygonalSurfacePoint(i, new PolygonalSurfacePoint(point.getX(), point.getY(), u));
            }
            double f = criticalF(project, polygonal);
            // Each rise of pressure, from 0 to 20 then to 40 kPa, must lower F strictly.
            assertTrue(f < previous, u + " kPa: " + f + " >= " + previous);
            previous = f;
        }
    }

    @Test
    void inputThatTheKernelRefusesIsAProtocolErrorAndAKilledKernelEndsTheCalculation() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        Situation polygonal = project.getCurrentStage().getCurrentSituation();
        polygonal.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
        // une surface qui revient en arrière ne se découpe pas en tranches verticales
        polygonal.addPolygonalSurfacePoint(0, new PolygonalSurfacePoint(2, 10, 0));
        polygonal.addPolygonalSurfacePoint(1, new PolygonalSurfacePoint(14, 2, 0));
        polygonal.addPolygonalSurfacePoint(2, new PolygonalSurfacePoint(8, 6, 0));
        StabilityCalculation refused = ScriptedProject.calculate(project, polygonal);
        // The kernel rejects it: a protocol error with error number −2, and no results loaded.
        assertEquals(CalculationState.KERNEL_PROTOCOL_ERROR, refused.getCalculationState());
        assertEquals(-2, refused.getErrorNumber());
        assertFalse(polygonal.getStabilityResultManager().areResultsLoaded());

        // une recherche qui ne laisse aucune surface : grille dont le seul centre est dans le sol, spirales sans intervalles
        ScriptedProject.execute(project, "situation Grille bishop", "grid_search 5 5 1 1 1 1 1 5", "situation Rupture yield_design");
        // skip(1) leaves out the first situation, so only the two the script added are calculated.
        for (Situation empty : project.getCurrentStage().getSituations().stream().skip(1).toList()) {
            StabilityCalculation none = ScriptedProject.calculate(project, empty);
            // The situation's name is the failure message, telling which one did not end in a
            // protocol error.
            assertEquals(CalculationState.KERNEL_PROTOCOL_ERROR, none.getCalculationState(), empty.getName());
            assertFalse(empty.getStabilityResultManager().areResultsLoaded());
        }

        // un noyau à lui, tué pendant un long calcul (10 000 cercles)
        KernelManager killed = new KernelManager(ScriptedProject.freePort());
        assertTrue(killed.initialize());
        // The large grid search gives the kernel work that the kill 200 ms after launch
        // interrupts.
        Project big = ScriptedProject.build(ScriptedProject.slope("grid_search 5 12 100 20 0.2 0.5 1 5"));
        Situation situation = big.getCurrentStage().getCurrentSituation();
        // The returned calculation is polled below for its end.
        StabilityCalculation calculation = killed.launchStabilityCalculation(big, big.getCurrentStage(), situation, false,
            new DefaultWhiteboard(new List()));
        Thread.sleep(200);
        killed.killKernel();
        // Waits up to 10 s for both the calculation to finish and the kernel to stop, checking
        // every 10 ms; the assertions then report whichever did not happen.
        long deadline = System.currentTimeMillis() + 10_000;
        while ((!calculation.isFinished() || killed.isAlive()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(calculation.isFinished());
        assertFalse(killed.isAlive());
        // A killed run may end in any state but normal termination, and it leaves no results
        // loaded.
        assertNotEquals(CalculationState.NORMAL_TERMINATION, calculation.getCalculationState());
        assertFalse(situation.getStabilityResultManager().areResultsLoaded());
    }
}
