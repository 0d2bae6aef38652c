/*
 * Sets a sensitivity study on the fill's cohesion and saves and reopens the project. It then runs
 * the file-driven kernel and decodes the .sty file with DecodeVariabilityResultTask, checking the
 * results, the results panel and the values that come back after packing into the .t6r and
 * reopening. A second test writes an empty .sty file and then a malformed one by hand and checks
 * the errors they give. The decode helper collects each task's messages in a List whiteboard for
 * the assertions.
 */
package evrilio.talren.gui.task;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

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
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariabilityResult;
import evrilio.talren.business.variability.VariabilityResultManager.VariabilityResultFileExtension;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.kernel.KernelManager;

/**
 * Étude de sensibilité de la cohésion d'une couche, derrière le contrôle du mode démonstration : données écrites
 * comme le calcul les écrit, noyau piloté par fichiers, dépouillement du .sty et volet des résultats, rangement dans le
 * .t6r et retour à la réouverture ; un .sty vide ou mal formé.
 */
@ExtendWith(TestMainFrame.class)
class DecodeVariabilityResultTaskTest {

    @TempDir
    Path folder;

    /**
     * Runs the task on the calling thread with a whiteboard over the given list. The caller then
     * reads isOnError and the list's messages.
     */
    private static DecodeVariabilityResultTask decode(Situation situation, List board) {
        DecodeVariabilityResultTask task = new DecodeVariabilityResultTask(situation);
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();
        return task;
    }

    @Test
    void cohesionStudyRunsThroughTheKernelAndShowsItsStatistics() throws Exception {
        Project project = TestMainFrame.newProject(ScriptedProject.slope("water 0 6 30 3", "automatic_search 4 0"));
        // l'étude : cohésion du remblai (0) de 2 à 20, sensibilité globale
        StandardSoilLayer fill = (StandardSoilLayer) project.getSoilLayers().get(0);
        Situation situation = project.getStage(0).getSituation(0);
        // The variable parameter is the fill's first available parameter with the cohesion
        // descriptor, bounded from 2 to 20.
        situation.getVariabilityManager().addVariableParameter(new VariableParameter(fill.getAvailableParameters().stream()
            .filter(parameter -> parameter.getDescriptor() == ParameterDescriptor.SOIL_LAYER_COHESION).findFirst().orElseThrow(), 2, 20));
        situation.getVariabilityManager().setStudyType(StudyType.SENSIBILITY_STUDY);
        TestMainFrame.saveAs(folder.resolve("etude.t6p").toFile());
        // The reopened situation is the one the study is run on.
        Situation study = TestMainFrame.reopen().getStage(0).getSituation(0);

        // l'étude passe par le noyau piloté par fichiers : talren.fic et .ta2 comme InputFileWritingTask les écrit
        assertFalse(KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), study));
        ScriptedProject.calculateByFiles(study, folder, null);

        List board = new List();
        // The board's contents are the failure message, so a decoding error shows what the task
        // reported.
        assertFalse(decode(study, board).isOnError(), board.getContents().toString());
        VariabilityResult result = study.getVariabilityResultManager().getContent();
        assertEquals(1, result.getParameterNames().size());
        assertTrue(result.getParameterNames().get(0).startsWith("Remblai"), result.getParameterNames().get(0));
        // la valeur du projet, puis cinq niveaux de 2 à 20
        assertEquals(6, result.getRunCount());
        assertEquals(0, result.getParameterValue(0, 0));
        // The sum covers F for all six runs, run 0 included, and its mean is what the panel shows.
        double sum = result.getF(0);
        for (int run = 1; run < 6; run++) {
            assertEquals(2 + 4.5 * (run - 1), result.getParameterValue(run, 0), 1e-9);
            sum += result.getF(run);
        }

        // le volet des résultats, montré après le dépouillement et par le nœud de la situation
        String mean = PropertyPanelUtils.formatSafetyCoefficient(sum / 6);
        MainFrame mainFrame = MainFrame.getMainFrame();
        // Decoding must have left the results panel installed in the main frame, with a label
        // showing the mean.
        assertTrue(onEdt(() -> mainFrame.getPropertyPanel() instanceof VariabilityResultPropertyPanel
            && TestDialogs.components((VariabilityResultPropertyPanel) mainFrame.getPropertyPanel(), JLabel.class).stream()
                .anyMatch(label -> mean.equals(label.getText()))));
        // A new node for the situation also gives the results panel.
        assertTrue(onEdt(() -> new SituationNode(study).createPropertyPanel()) instanceof VariabilityResultPropertyPanel);

        // rangés dans le .t6r comme le calcul les range, les résultats reviennent à la réouverture (dossier temporaire vidé)
        StabilityResultCompressingTask compressingTask = new StabilityResultCompressingTask(study);
        compressingTask.setWhiteboard(new DefaultWhiteboard(new List()));
        compressingTask.run();
        assertFalse(compressingTask.isOnError());
        Situation reopened = TestMainFrame.reopen().getStage(0).getSituation(0);
        // Polls every 10 ms for up to 30 seconds until the background result loader has
        // terminated. A timeout does not fail here, but the assertion below then does.
        for (long end = System.currentTimeMillis() + 30_000; !mainFrame.getBackgroundResultLoader().hasTerminated()
            && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertTrue(reopened.getVariabilityResultManager().areResultsLoaded());
        // The last run's F is the same after reopening as before.
        assertEquals(result.getF(5), reopened.getVariabilityResultManager().getContent().getF(5));
        assertTrue(onEdt(() -> new SituationNode(reopened).createPropertyPanel()) instanceof VariabilityResultPropertyPanel);
    }

    @Test
    void emptyStudyFileMeansNoResultsAndMalformedOneAnError() throws Exception {
        // The project is built without a main frame or a saved file, and its situation's temporary
        // .sty file is then written by hand.
        Situation situation = ScriptedProject.build(ScriptedProject.SLOPE).getStage(0).getSituation(0);
        File sty = situation.getVariabilityResultManager().getTemporaryFile(VariabilityResultFileExtension.STY);

        // An empty .sty file makes the task fail, with the no-results label and a period as the
        // second message on the board.
        Files.writeString(sty.toPath(), "");
        List board = new List();
        assertTrue(decode(situation, board).isOnError());
        assertEquals(Resource.getLabel("pas_de_resultats") + ".", ((Text) board.getContents().get(1)).getText());

        // One parameter is declared, but the run carries only f and no value, so the task fails
        // saying that 1 value was expected.
        Files.writeString(sty.toPath(), "<variabilityStudy><parameter name=\"c\"/><run f=\"1.2\"/></variabilityStudy>");
        board = new List();
        assertTrue(decode(situation, board).isOnError());
        assertTrue(((Text) board.getContents().get(1)).getText().contains("1 values expected"), board.getContents().toString());
        // After the failure, no results are marked as loaded.
        assertFalse(situation.getVariabilityResultManager().areResultsLoaded());
    }
}
