package evrilio.talren.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.common.task.List;
import evrilio.talren.business.Project;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.FailureCircle;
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
        Project project = ScriptedProject.build(ScriptedProject.slope("water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20", "automatic_search 5 0"));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        StabilityResultManager results = situation.getStabilityResultManager();

        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(project, situation).getCalculationState());
        FailureSurface critical = results.getCriticalFailureSurface();
        assertTrue(critical instanceof FailureCircle);
        double f = critical.getTotalF();
        assertTrue(f > 0.3 && f < 10, "F = " + f);
        for (FailureSurface surface : results.getFailureSurfaces()) {
            assertTrue(surface.getTotalF() >= f);
        }
        assertTrue(results.getTemporaryFile(StandardResultFileExtension.OUT).length() > 0, "results copied to the .out file");
    }

    @Test
    void wallCalculationGoesToTheFileDrivenKernelWhoseResultFileItsManagerLooksFor() throws Exception {
        SmartElement element = ScriptedProject.build(ScriptedProject.SLOPE).exportToXML("project");
        element.setAttribute2("stabilityCalculationType", StabilityCalculationType.WALL_CALCULATION);
        element.getChild2("stage").getChild2("situation").setAttribute2("wallStabilityCalculationType",
            WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);
        // relu comme à l'ouverture d'un fichier (que le mode démonstration refuse pour un mur)
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("file", new File("mur.t6p"));
        Project project = XMLUtils.importFromXML(StandardProject.class, element, references);
        Situation wall = project.getStage(0).getSituation(0);

        assertTrue(project.getUseNewKernel());
        assertFalse(KernelManager.shouldUseNewKernel(project, wall));
        assertEquals(StandardResultFileExtension.RRP, wall.getStabilityResultManager().getMainExtension());
    }

    @Test
    void inputThatTheKernelRefusesIsAProtocolErrorAndAKilledKernelEndsTheCalculation() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.slope("situation Rupture yield_design"));
        StabilityCalculation refused = ScriptedProject.calculate(project, project.getCurrentStage().getCurrentSituation());
        assertEquals(CalculationState.KERNEL_PROTOCOL_ERROR, refused.getCalculationState());
        assertEquals(-2, refused.getErrorNumber());
        assertFalse(project.getCurrentStage().getCurrentSituation().getStabilityResultManager().areResultsLoaded());

        // un noyau à lui, tué pendant un long calcul (10 000 cercles)
        KernelManager killed = new KernelManager(1234 + new Random().nextInt(64_000));
        assertTrue(killed.initialize());
        Project big = ScriptedProject.build(ScriptedProject.slope("grid_search 5 12 100 20 0.2 0.5 1 5"));
        Situation situation = big.getCurrentStage().getCurrentSituation();
        StabilityCalculation calculation = killed.launchStabilityCalculation(big, big.getCurrentStage(), situation, false,
            new DefaultWhiteboard(new List()));
        Thread.sleep(200);
        killed.killKernel();
        long deadline = System.currentTimeMillis() + 10_000;
        while ((!calculation.isFinished() || killed.isAlive()) && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(calculation.isFinished());
        assertFalse(killed.isAlive());
        assertNotEquals(CalculationState.NORMAL_TERMINATION, calculation.getCalculationState());
        assertFalse(situation.getStabilityResultManager().areResultsLoaded());
    }
}
