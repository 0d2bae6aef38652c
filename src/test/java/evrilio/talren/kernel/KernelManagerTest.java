package evrilio.talren.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.common.task.List;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Calculs par le noyau piloté par socket (son remplaçant de stubs/bin), comme le calcul en mode console les lance :
 * {@link KernelManager#initialize()} puis {@link KernelManager#launchStabilityCalculation}, suivi jusqu'à la fin.
 */
class KernelManagerTest {

    /** Talus de deux couches avec une nappe et une surcharge répartie sur le plateau ; recherche automatique. */
    static final String[] SLOPE_WITH_WATER_AND_LOAD = Stream.concat(Stream.of(ScriptedProject.SLOPE),
        Stream.of("water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20", "automatic_search 5 0")).toArray(String[]::new);

    private static KernelManager kernelManager;

    @BeforeAll
    static void startKernel() {
        kernelManager = new KernelManager(20_000 + new Random().nextInt(40_000));
        assertTrue(kernelManager.initialize());
    }

    @AfterAll
    static void killKernel() {
        kernelManager.killKernel();
    }

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    /** Calcule la situation courante du projet et attend la fin du calcul. */
    private static StabilityCalculation calculate(KernelManager manager, Project project) throws Exception {
        Situation situation = project.getCurrentStage().getCurrentSituation();
        situation.getStabilityResultManager().removeResultFiles(true);
        StabilityCalculation calculation = manager.launchStabilityCalculation(project, project.getCurrentStage(), situation, false,
            new DefaultWhiteboard(new List()));
        long deadline = System.currentTimeMillis() + 60_000;
        while (!calculation.isFinished() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(calculation.isFinished(), "calculation still running");
        return calculation;
    }

    @Test
    void criticalCircleIsTheLeastSafeAndItsFactorRisesWithCohesion() throws Exception {
        Project project = ScriptedProject.build(SLOPE_WITH_WATER_AND_LOAD);
        StabilityResultManager results = project.getCurrentStage().getCurrentSituation().getStabilityResultManager();

        assertEquals(CalculationState.NORMAL_TERMINATION, calculate(kernelManager, project).getCalculationState());
        FailureSurface critical = results.getCriticalFailureSurface();
        assertTrue(critical instanceof FailureCircle);
        double f = critical.getTotalF();
        assertTrue(f > 0.3 && f < 10, "F = " + f);
        for (FailureSurface surface : results.getFailureSurfaces()) {
            assertTrue(surface.getTotalF() >= f);
        }
        assertTrue(results.getTemporaryFile(StandardResultFileExtension.OUT).length() > 0, "results copied to the .out file");

        // le même talus, cohésion des deux couches accrue de 15 kPa
        Project stronger = ScriptedProject.build(Stream.of(SLOPE_WITH_WATER_AND_LOAD)
            .map(line -> line.replace("layer Remblai 18 0", "layer Remblai 18 15").replace("layer Argile 20 10", "layer Argile 20 25"))
            .toArray(String[]::new));
        assertEquals(CalculationState.NORMAL_TERMINATION, calculate(kernelManager, stronger).getCalculationState());
        double strongerF = stronger.getCurrentStage().getCurrentSituation().getStabilityResultManager().getCriticalFailureSurface().getTotalF();
        assertTrue(strongerF > f + 0.1, f + " -> " + strongerF);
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
        Project project = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE),
            Stream.of("situation Rupture yield_design")).toArray(String[]::new));
        StabilityCalculation refused = calculate(kernelManager, project);
        assertEquals(CalculationState.KERNEL_PROTOCOL_ERROR, refused.getCalculationState());
        assertEquals(-2, refused.getErrorNumber());
        assertFalse(project.getCurrentStage().getCurrentSituation().getStabilityResultManager().areResultsLoaded());

        // un noyau à lui, tué pendant un long calcul (10 000 cercles)
        KernelManager killed = new KernelManager(20_000 + new Random().nextInt(40_000));
        assertTrue(killed.initialize());
        Project big = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE),
            Stream.of("grid_search 5 12 100 20 0.2 0.5 1 5")).toArray(String[]::new));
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
