package evrilio.talren.gui.task;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JList;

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
import evrilio.talren.business.ScanType;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SingleDistributedLoad;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.WhatIsWrongDialog;
import evrilio.talren.gui.propertypanel.StagePropertyPanel;
import evrilio.talren.gui.tree.StageNode;

/**
 * Assistant poussées/butées d'une phase ouverte d'un fichier : le talus entre les points A et B de la phase est découpé
 * en secteurs chargés chacun d'une surcharge répartie, puis les situations de calage sont calculées, ce que le mode de
 * démonstration refuse ; derrière ce contrôle, le noyau calcule la situation de calage d'un secteur.
 */
@ExtendWith(TestMainFrame.class)
class EarthPressureWizardTaskGroupTest {

    @TempDir
    Path folder;

    /**
     * Ouvre le talus des tests dont la phase est déclarée d'assistant poussées/butées dans son fichier, comme le premier
     * commit la lit.
     * @param model la méthode de la situation modèle
     * @param withPoints vrai pour que la phase ait ses points A et B (crête B, pied C)
     * @return la phase ouverte
     */
    private Stage openWizardStage(String model, boolean withPoints) throws Exception {
        File file = folder.resolve("poussee.t6p").toFile();
        // The model situation is renamed "Modele" and given the requested method.
        Project project = TestMainFrame.newProject(Stream.of(ScriptedProject.SLOPE)
            .map(line -> line.replace("situation Situation1 bishop", "situation Modele " + model)).toArray(String[]::new));
        // Sets 10 intervals on the model situation.
        ScriptedProject.withIntervals(project.getCurrentStage().getSituation(0), 10);
        if (withPoints) {
            // Point A is the crest B and point B is the toe C.
            project.getCurrentStage().setPointA(ScriptedProject.point(project, "B"));
            project.getCurrentStage().setPointB(ScriptedProject.point(project, "C"));
        }
        TestMainFrame.saveAs(file);
        TestMainFrame.closeProject();
        // The wizard flag is set only by rewriting the saved file's text. This depends on the
        // attribute being written exactly as earthPressureWizard="false".
        Files.writeString(file.toPath(), Files.readString(file.toPath(), StandardCharsets.UTF_8)
            .replace("earthPressureWizard=\"false\"", "earthPressureWizard=\"true\""), StandardCharsets.UTF_8);
        // The file is opened on the event thread, as the user would open it.
        return onEdt(() -> {
            MainFrame.getMainFrame().openProject(file);
            return ProjectUtils.getProject().getStages().get(0);
        });
    }

    @Test
    void slopeBetweenThePointsOfTheStageIsLoadedSectorBySectorThenTheCalculationIsRefused() throws Exception {
        Stage stage = openWizardStage("yield_design", true);
        assertTrue(stage.isEarthPressureWizard());
        assertEquals(ScriptedProject.point(stage.getProject(), "B"), stage.getPointA());

        List contents = new List();
        EarthPressureWizardTaskGroup wizard = new EarthPressureWizardTaskGroup(stage);
        wizard.setWhiteboard(new DefaultWhiteboard(contents));
        wizard.run();

        // N secteurs réguliers de B à C, chacun une surcharge active dans la phase seule, inclinée de 2/3 de φ du remblai
        DistributedLoadFamily loads = stage.getEarthPressureDistributedLoadFamily();
        // One distributed load per sector, so N loads.
        assertEquals(stage.getN(), loads.getSize());
        for (int i = 0; i < loads.getSize(); i++) {
            SingleDistributedLoad load = loads.getMemberAt(i);
            // Sectors split the slope evenly from (10, 10): 8 along x and a drop of 6. With N = 4,
            // sector 0 starts at x 10 and ends at y 8.5.
            assertEquals(10 + 8.0 * i / loads.getSize(), load.getPoint1().getX(), 1e-3);
            assertEquals(10 - 6.0 * (i + 1) / loads.getSize(), load.getPoint2().getY(), 1e-3);
            // The load angle is the fill's friction angle of 30 times the stage coefficient,
            // within 0.01 degree.
            assertEquals(30 * stage.getFrictionAngleCoefficient(), load.getAngle(), 0.01);
            assertTrue(stage.isLoadEnabled(load.getSignature()));
        }
        // la situation modèle et la première situation de calage, dont le calcul est refusé
        assertEquals(2, stage.getSituationCount());
        // The run ends on error, and the demonstration refusal appears among the messages.
        assertTrue(wizard.isOnError());
        assertTrue(texts(contents).anyMatch(Resource.getLabel("impossible_lancer_calcul_demo")::equals));

        // derrière ce contrôle, le calcul de calage du premier secteur : Γ croît avec la surcharge qui retient le talus
        Situation sector = stage.getSituation(1);
        // Scans by steps of 2.5 degrees.
        sector.setScanType(ScanType.BY_STEPS_OF_2_5_DEGREES);
        double[] gamma = new double[2];
        for (int i = 0; i < 2; i++) {
            // Sets q1 and q2 of the first sector to 5, then to 10.
            loads.getQ1Operator().addException(0, 5. * (i + 1));
            loads.getQ2Operator().addException(0, 5. * (i + 1));
            ScriptedProject.calculate(stage.getProject(), sector);
            gamma[i] = sector.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
        }
        // Doubling the load doubles Γ, to within a relative 1e-6.
        assertEquals(2 * gamma[0], gamma[1], 1e-6 * gamma[1]);
    }

    @Test
    void wizardButtonListsWhatIsWrongWithoutPointsOrWithAModelThatIsNotAYieldDesign() throws Exception {
        // A Bishop model with no points A and B gives three problems to list.
        Stage stage = openWizardStage("bishop", false);
        StagePropertyPanel panel = TestMainFrame.selectNode(StageNode.class);
        TestDialogs.click(panel, Resource.getLabel("assistant_poussees_butees"));
        WhatIsWrongDialog dialog = TestDialogs.waitForDialog(WhatIsWrongDialog.class);
        try {
            // The dialog's list is read on the event thread.
            java.util.List<String> lines = onEdt(() -> {
                JList<?> list = TestDialogs.components(dialog, JList.class).get(0);
                return IntStream.range(0, list.getModel().getSize()).mapToObj(i -> list.getModel().getElementAt(i).toString()).toList();
            });
            for (String message : new String[] {"point_a_non_defini", "point_b_non_defini", "situation_modele_pas_calcul_rupture"}) {
                assertTrue(lines.stream().anyMatch(line -> line.contains(Resource.getLabel(message))), message + " in " + lines);
            }
            // rien n'est lancé
            assertEquals(1, stage.getSituationCount());
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the dialog open for later
            // tests.
            TestDialogs.dispose(dialog);
        }
    }

    /**
     * Flattens nested lists into their texts and skips any other content.
     */
    private static Stream<String> texts(List list) {
        return list.getContents().stream().flatMap(content -> content instanceof List ? texts((List) content)
            : content instanceof Text ? Stream.of(((Text) content).getText()) : Stream.<String>empty());
    }
}
