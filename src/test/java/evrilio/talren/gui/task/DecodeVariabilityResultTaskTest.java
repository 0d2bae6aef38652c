package evrilio.talren.gui.task;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JLabel;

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
import evrilio.talren.business.StandardSoilLayer;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariabilityResult;
import evrilio.talren.business.variability.VariabilityResultManager.VariabilityResultFileExtension;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;
import evrilio.talren.gui.tree.SituationNode;
import evrilio.talren.kernel.KernelManager;

/**
 * Étude de sensibilité de la cohésion d'une couche, derrière le contrôle du mode démonstration : données écrites
 * comme le calcul les écrit, noyau piloté par fichiers, dépouillement du .sty et volet des résultats ; un .sty vide ou
 * mal formé.
 */
class DecodeVariabilityResultTaskTest {

    @TempDir
    Path folder;

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            MainFrame.getMainFrame().closeProject(true);
            return null;
        });
    }

    private static DecodeVariabilityResultTask decode(Situation situation, List board) {
        DecodeVariabilityResultTask task = new DecodeVariabilityResultTask(situation);
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();
        return task;
    }

    @Test
    void cohesionStudyRunsThroughTheKernelAndShowsItsStatistics() throws Exception {
        MainFrame mainFrame = TestMainFrame.get();
        File file = folder.resolve("etude.t6p").toFile();
        Project project = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE),
            Stream.of("water 0 6 30 3", "automatic_search 4 0")).toArray(String[]::new));
        // l'étude : cohésion du remblai (0) de 2 à 20, sensibilité globale
        StandardSoilLayer fill = (StandardSoilLayer) project.getSoilLayers().get(0);
        Situation situation = project.getStage(0).getSituation(0);
        situation.getVariabilityManager().addVariableParameter(new VariableParameter(fill.getAvailableParameters().stream()
            .filter(parameter -> parameter.getDescriptor() == ParameterDescriptor.SOIL_LAYER_COHESION).findFirst().orElseThrow(), 2, 20));
        situation.getVariabilityManager().setStudyType(StudyType.SENSIBILITY_STUDY);
        project.setFile(file);
        onEdt(() -> {
            mainFrame.saveProject();
            mainFrame.closeProject(true);
            assertTrue(mainFrame.openProject(file, true).isEmpty());
            return null;
        });
        Situation study = ProjectUtils.getProject().getStage(0).getSituation(0);

        // l'étude passe par le noyau piloté par fichiers : talren.fic et .ta2 comme InputFileWritingTask les écrit
        assertFalse(KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), study));
        String path = AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + study.getSerial();
        try (Writer writer = new FileWriter(folder.resolve("talren.fic").toFile())) {
            writer.write(path);
        }
        new TA2Encoder(study, new File(path + ".ta2"));
        Process kernel = new ProcessBuilder(KernelManager.KERNEL_PROGRAM).directory(folder.toFile()).inheritIO().start();
        assertTrue(kernel.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, kernel.exitValue());

        List board = new List();
        assertFalse(decode(study, board).isOnError(), board.getContents().toString());
        VariabilityResult result = study.getVariabilityResultManager().getContent();
        assertEquals(1, result.getParameterNames().size());
        assertTrue(result.getParameterNames().get(0).startsWith("Remblai"), result.getParameterNames().get(0));
        // la valeur du projet, puis cinq niveaux de 2 à 20 : F croît avec la cohésion
        assertEquals(6, result.getRunCount());
        assertEquals(0, result.getParameterValue(0, 0));
        double sum = result.getF(0);
        for (int run = 1; run < 6; run++) {
            assertEquals(2 + 4.5 * (run - 1), result.getParameterValue(run, 0), 1e-9);
            assertTrue(result.getF(run) > result.getF(run - 1), "F of run " + run + ": " + result.getF(run) + " <= " + result.getF(run - 1));
            sum += result.getF(run);
        }

        // le volet des résultats, montré après le dépouillement et par le nœud de la situation
        String mean = PropertyPanelUtils.formatSafetyCoefficient(sum / 6);
        assertTrue(onEdt(() -> mainFrame.getPropertyPanel() instanceof VariabilityResultPropertyPanel
            && TestDialogs.components((VariabilityResultPropertyPanel) mainFrame.getPropertyPanel(), JLabel.class).stream()
                .anyMatch(label -> mean.equals(label.getText()))));
        assertTrue(onEdt(() -> new SituationNode(study).createPropertyPanel()) instanceof VariabilityResultPropertyPanel);
        study.removeResultFiles();
    }

    @Test
    void emptyStudyFileMeansNoResultsAndMalformedOneAnError() throws Exception {
        TestMainFrame.get();
        Situation situation = ScriptedProject.build(ScriptedProject.SLOPE).getStage(0).getSituation(0);
        File sty = situation.getVariabilityResultManager().getTemporaryFile(VariabilityResultFileExtension.STY);

        Files.writeString(sty.toPath(), "");
        List board = new List();
        assertTrue(decode(situation, board).isOnError());
        assertEquals(Resource.getLabel("pas_de_resultats") + ".", ((Text) board.getContents().get(1)).getText());

        Files.writeString(sty.toPath(), "<variabilityStudy><parameter name=\"c\"/><run f=\"1.2\"/></variabilityStudy>");
        board = new List();
        assertTrue(decode(situation, board).isOnError());
        assertTrue(((Text) board.getContents().get(1)).getText().contains("1 values expected"), board.getContents().toString());
        assertFalse(situation.getVariabilityResultManager().areResultsLoaded());
        Files.delete(sty.toPath());
    }
}
