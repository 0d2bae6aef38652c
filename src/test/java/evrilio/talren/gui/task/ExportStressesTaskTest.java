package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

/**
 * Exportation des efforts dans les renforcements d'une situation calculée (bouton du volet « Par renforcement ») vers
 * le presse-papiers : une ligne de titres puis une ligne par surface et par renforcement.
 */
class ExportStressesTaskTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void stressesOfEachSurfaceAreCopiedToTheClipboard() throws Exception {
        TestMainFrame.get();
        Project project = ScriptedProject.build(Stream.concat(Stream.of(ScriptedProject.SLOPE),
            Stream.of("nail N 14 7 20 8 1.5 60", "automatic_search 4 0")).toArray(String[]::new));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        KernelManager kernelManager = new KernelManager(20_000 + new Random().nextInt(40_000));
        assertTrue(kernelManager.initialize());
        try {
            StabilityCalculation calculation = kernelManager.launchStabilityCalculation(project, project.getCurrentStage(), situation,
                false, new DefaultWhiteboard(new List()));
            for (long end = System.currentTimeMillis() + 60_000; !calculation.isFinished() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertEquals(CalculationState.NORMAL_TERMINATION, calculation.getCalculationState());
        } finally {
            kernelManager.killKernel();
        }

        StressTableModel stresses = new StressTableModel(situation);
        ExportStressesTask task = new ExportStressesTask(stresses, false);
        List board = new List();
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();
        assertFalse(task.isOnError(), board.getContents().toString());

        String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        assertEquals(1 + situation.getStabilityResultManager().getFailureSurfaceCount(), lines.length);
        assertEquals(stresses.getColumnName(0), lines[0].split("\t")[0]);
        // 60 kN par clou, un clou tous les 1,5 m : 40 kN/m là où la surface mobilise toute la traction
        assertTrue(Stream.of(lines).skip(1).anyMatch(line -> line.split("\t")[3].equals("40.000")), String.join("\n", lines));
    }
}
