package evrilio.talren.gui.task;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Text;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestMainFrame;

/**
 * Assistant poussées/butées d'une phase ouverte d'un fichier : le talus entre les points A et B de la phase est découpé
 * en secteurs chargés chacun d'une surcharge répartie, puis les situations de calage sont calculées, ce que le mode de
 * démonstration refuse.
 */
@ExtendWith(TestMainFrame.class)
class EarthPressureWizardTaskGroupTest {

    @TempDir
    Path folder;

    @Test
    void slopeBetweenThePointsOfTheStageIsLoadedSectorBySectorThenTheCalculationIsRefused() throws Exception {
        File file = folder.resolve("poussee.t6p").toFile();
        Project project = TestMainFrame.newProject(Stream.of(ScriptedProject.SLOPE)
            .map(line -> line.replace("situation Situation1 bishop", "situation Modele yield_design")).toArray(String[]::new));
        // crête B (10, 10), pied C (18, 4)
        project.getCurrentStage().setPointA(ScriptedProject.point(project, "B"));
        project.getCurrentStage().setPointB(ScriptedProject.point(project, "C"));
        TestMainFrame.saveAs(file);
        TestMainFrame.closeProject();
        // une phase d'assistant poussées/butées vient d'un fichier qui la déclare telle
        Files.writeString(file.toPath(), Files.readString(file.toPath(), StandardCharsets.UTF_8)
            .replace("earthPressureWizard=\"false\"", "earthPressureWizard=\"true\""), StandardCharsets.UTF_8);
        Stage stage = onEdt(() -> {
            MainFrame.getMainFrame().openProject(file);
            return ProjectUtils.getProject().getStages().get(0);
        });
        assertTrue(stage.isEarthPressureWizard());
        assertEquals(ScriptedProject.point(stage.getProject(), "B"), stage.getPointA());

        List contents = new List();
        EarthPressureWizardTaskGroup wizard = new EarthPressureWizardTaskGroup(stage);
        wizard.setWhiteboard(new DefaultWhiteboard(contents));
        wizard.run();

        // N secteurs réguliers de B à C, chacun une surcharge active dans la phase seule, inclinée de 2/3 de φ du remblai
        DistributedLoadFamily loads = stage.getEarthPressureDistributedLoadFamily();
        assertEquals(stage.getN(), loads.getSize());
        for (int i = 0; i < loads.getSize(); i++) {
            SingleDistributedLoad load = loads.getMemberAt(i);
            assertEquals(10 + 8.0 * i / loads.getSize(), load.getPoint1().getX(), 1e-3);
            assertEquals(10 - 6.0 * (i + 1) / loads.getSize(), load.getPoint2().getY(), 1e-3);
            assertEquals(30 * stage.getFrictionAngleCoefficient(), load.getAngle(), 0.01);
            assertTrue(stage.isLoadEnabled(load.getSignature()));
        }
        // la situation modèle et la première situation de calage, dont le calcul est refusé
        assertEquals(2, stage.getSituationCount());
        assertTrue(wizard.isOnError());
        assertTrue(texts(contents).anyMatch(Resource.getLabel("impossible_lancer_calcul_demo")::equals));
    }

    private static Stream<String> texts(List list) {
        return list.getContents().stream().flatMap(content -> content instanceof List ? texts((List) content)
            : content instanceof Text ? Stream.of(((Text) content).getText()) : Stream.<String>empty());
    }
}
