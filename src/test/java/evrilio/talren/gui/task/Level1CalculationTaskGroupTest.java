package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Path;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Text;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

/**
 * Calcul de stabilité d'une situation comme les menus le lancent : en mode démonstration, l'écriture des données
 * refuse et la chaîne s'arrête là ; derrière ce contrôle, calcul par le noyau, dépouillement, rangement dans le .t6r
 * et retour des résultats à la réouverture du projet ; l'ancien noyau, piloté par fichiers, trouve le même F.
 */
class Level1CalculationTaskGroupTest {

    @TempDir
    Path folder;

    @AfterEach
    void closeProject() throws Exception {
        TestMainFrame.onEdt(() -> {
            MainFrame.getMainFrame().closeProject(true);
            return null;
        });
    }

    /** Le talus d'essai (deux couches, nappe, surcharge), enregistré puis ouvert par la fenêtre principale. */
    private Situation openProject(File file, boolean newKernel) throws Exception {
        MainFrame mainFrame = TestMainFrame.get();
        Project project = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE),
            Stream.of("water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20", "automatic_search 4 0")).toArray(String[]::new));
        project.setUseNewKernel(newKernel);
        project.setFile(file);
        TestMainFrame.onEdt(() -> {
            mainFrame.saveProject();
            mainFrame.closeProject(true);
            assertTrue(mainFrame.openProject(file, true).isEmpty());
            return null;
        });
        return ProjectUtils.getProject().getStage(0).getSituation(0);
    }

    @Test
    void demonstrationRefusalThenCalculationStoredAndReloaded() throws Exception {
        File file = folder.resolve("talus.t6p").toFile();
        Situation situation = openProject(file, true);
        StabilityResultManager results = situation.getStabilityResultManager();

        // mode démonstration : l'écriture des données refuse, rien d'autre n'est lancé
        List board = new List();
        Level1CalculationTaskGroup group = new Level1CalculationTaskGroup(situation, false);
        group.setWhiteboard(new DefaultWhiteboard(board));
        group.run();
        assertTrue(group.isFinished());
        assertTrue(group.isOnError());
        assertEquals(1, board.getContents().size());
        assertEquals(Resource.getLabel("impossible_lancer_calcul_demo"), ((Text) board.getContents().get(0)).getText());
        assertFalse(results.getTemporaryFile(StandardResultFileExtension.OUT).exists());

        // derrière le contrôle : noyau, dépouillement, rangement dans le .t6r
        KernelManager kernelManager = new KernelManager(20_000 + new Random().nextInt(40_000));
        assertTrue(kernelManager.initialize());
        try {
            DefaultWhiteboard whiteboard = new DefaultWhiteboard(new List());
            StabilityCalculation calculation = kernelManager.launchStabilityCalculation(ProjectUtils.getProject(), situation.getStage(),
                situation, false, whiteboard);
            for (long end = System.currentTimeMillis() + 60_000; !calculation.isFinished() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertEquals(CalculationState.NORMAL_TERMINATION, calculation.getCalculationState());
        } finally {
            kernelManager.killKernel();
        }
        List decoding = new List();
        BinaryStabilityResultDecodingTask decodingTask = new BinaryStabilityResultDecodingTask(situation, true);
        decodingTask.setWhiteboard(new DefaultWhiteboard(decoding));
        decodingTask.run();
        assertFalse(decodingTask.isOnError(), decoding.getContents().toString());
        double f = results.getCriticalFailureSurface().getTotalF();
        int surfaceCount = results.getFailureSurfaceCount();
        assertEquals(f, results.getIsovalueFMin());
        assertTrue(results.getIsovalueTriangles().length > 0);
        StabilityResultCompressingTask compressingTask = new StabilityResultCompressingTask(situation);
        compressingTask.setWhiteboard(new DefaultWhiteboard(new List()));
        compressingTask.run();
        assertFalse(compressingTask.isOnError());

        // réouverture : le chargement en tâche de fond relit les résultats du .t6r (dossier temporaire vidé)
        MainFrame mainFrame = MainFrame.getMainFrame();
        TestMainFrame.onEdt(() -> {
            mainFrame.saveProject();
            mainFrame.closeProject(true);
            assertTrue(mainFrame.openProject(file, true).isEmpty());
            return null;
        });
        assertTrue(new File(file.getPath().replace(".t6p", ".t6r")).length() > 0);
        for (long end = System.currentTimeMillis() + 30_000; !mainFrame.getBackgroundResultLoader().hasTerminated()
            && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        Situation reopened = ProjectUtils.getProject().getStage(0).getSituation(0);
        assertTrue(reopened.getStabilityResultManager().areResultsLoaded());
        assertEquals(f, reopened.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
        assertEquals(surfaceCount, reopened.getStabilityResultManager().getFailureSurfaceCount());
        // la situation calculée montre ses résultats
        assertTrue(TestMainFrame.onEdt(() -> new SituationNode(reopened).createPropertyPanel()) instanceof StandardResultPropertyPanel);
    }

    @Test
    void fileDrivenKernelFindsTheSameCriticalFactor() throws Exception {
        // le nouveau noyau
        Situation situation = openProject(folder.resolve("talus.t6p").toFile(), true);
        KernelManager kernelManager = new KernelManager(20_000 + new Random().nextInt(40_000));
        assertTrue(kernelManager.initialize());
        try {
            StabilityCalculation calculation = kernelManager.launchStabilityCalculation(ProjectUtils.getProject(), situation.getStage(),
                situation, false, new DefaultWhiteboard(new List()));
            for (long end = System.currentTimeMillis() + 60_000; !calculation.isFinished() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
        } finally {
            kernelManager.killKernel();
        }
        double f = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
        closeProject();

        // l'ancien : talren.fic et .ta2 écrits comme InputFileWritingTask les écrit, noyau lancé sans argument
        situation = openProject(folder.resolve("ancien.t6p").toFile(), false);
        assertEquals(StandardResultFileExtension.RRP, situation.getStabilityResultManager().getMainExtension());
        String path = AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial();
        try (Writer writer = new FileWriter(folder.resolve("talren.fic").toFile())) {
            writer.write(path);
        }
        new TA2Encoder(situation, new File(path + ".ta2"));
        Process kernel = new ProcessBuilder(KernelManager.KERNEL_PROGRAM).directory(folder.toFile()).inheritIO().start();
        assertTrue(kernel.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, kernel.exitValue());
        List decoding = new List();
        StabilityResultDecodingTask decodingTask = new StabilityResultDecodingTask(situation, true);
        decodingTask.setWhiteboard(new DefaultWhiteboard(decoding));
        decodingTask.run();
        assertFalse(decodingTask.isOnError(), decoding.getContents().toString());
        assertEquals(f, situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF(), 1e-9);
        assertTrue(situation.getStabilityResultManager().resultFilesExist());
    }
}
