package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Text;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.kernel.CalculationState;

/**
 * Calcul de stabilité d'une situation comme les menus le lancent : en mode démonstration, l'écriture des données
 * refuse et la chaîne s'arrête là ; derrière ce contrôle, calcul par le noyau, dépouillement, rangement dans le .t6r
 * et retour des résultats à la réouverture du projet ; l'ancien noyau, piloté par fichiers, trouve le même F.
 */
@ExtendWith(TestMainFrame.class)
class Level1CalculationTaskGroupTest {

    @TempDir
    Path folder;

    /** Le talus d'essai (deux couches, nappe, surcharge), enregistré puis ouvert par la fenêtre principale. */
    private static Situation openProject(File file, boolean newKernel) throws Exception {
        TestMainFrame.newProject(ScriptedProject.slope("water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20", "automatic_search 4 0"))
            .setUseNewKernel(newKernel);
        TestMainFrame.saveAs(file);
        return TestMainFrame.reopen().getStage(0).getSituation(0);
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
        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(ProjectUtils.getProject(), situation).getCalculationState());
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
        Situation reopened = TestMainFrame.reopen().getStage(0).getSituation(0);
        assertTrue(new File(file.getPath().replace(".t6p", ".t6r")).length() > 0);
        MainFrame mainFrame = MainFrame.getMainFrame();
        for (long end = System.currentTimeMillis() + 30_000; !mainFrame.getBackgroundResultLoader().hasTerminated()
            && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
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
        ScriptedProject.calculate(ProjectUtils.getProject(), situation);
        double f = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();

        // l'ancien : talren.fic et .ta2 écrits comme InputFileWritingTask les écrit, noyau lancé sans argument
        situation = openProject(folder.resolve("ancien.t6p").toFile(), false);
        assertEquals(StandardResultFileExtension.RRP, situation.getStabilityResultManager().getMainExtension());
        ScriptedProject.calculateByFiles(situation, folder, null);
        // sans fichier des efforts dans les renforcements, les surfaces sont lues et Fmin est rapporté
        assertTrue(situation.getStabilityResultManager().getTemporaryFile(StandardResultFileExtension.REN).delete());
        List decoding = new List();
        StabilityResultDecodingTask decodingTask = new StabilityResultDecodingTask(situation, true);
        decodingTask.setWhiteboard(new DefaultWhiteboard(decoding));
        decodingTask.run();
        assertFalse(decodingTask.isOnError(), decoding.getContents().toString());
        assertTrue(decodingTask.isFinished() && decoding.getContents().toString().contains("Fmin="), decoding.getContents().toString());
        assertEquals(f, situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF(), 1e-9);
        assertTrue(situation.getStabilityResultManager().resultFilesExist());
    }

    @Test
    void fileDrivenKernelFindsTheSameCriticalSpiral() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.slope("situation Rupture yield_design"));
        Situation situation = ScriptedProject.withIntervals(project.getCurrentStage().getSituations().getLast(), 3);
        project.getSoilLayer(0).setCohesion(5);
        ScriptedProject.calculate(project, situation);
        FailureSpiral spiral = (FailureSpiral) situation.getStabilityResultManager().getCriticalFailureSurface();
        // la durée que la comparaison des temps de calcul rapporte pour le nouveau noyau
        assertTrue(situation.getStabilityResultManager().getLastCalculationTime() > 0);

        project.setUseNewKernel(false);
        ScriptedProject.calculateByFiles(situation, folder, null);
        StabilityResultDecodingTask decodingTask = new StabilityResultDecodingTask(situation, true);
        decodingTask.setWhiteboard(new DefaultWhiteboard(new List()));
        decodingTask.run();
        FailureSpiral read = (FailureSpiral) situation.getStabilityResultManager().getCriticalFailureSurface();
        assertEquals(spiral.getTotalF(), read.getTotalF(), 1e-9);
        assertEquals(spiral.getPole(), read.getPole());
        assertEquals(spiral.getConstructionPoints().size(), read.getConstructionPoints().size());
    }
}
