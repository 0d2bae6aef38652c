package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.Project;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tablemodel.StressTableModel;
import evrilio.talren.kernel.CalculationState;

/**
 * Exportation des efforts dans les renforcements d'une situation calculée (bouton du volet « Par renforcement ») vers
 * le presse-papiers : une ligne de titres puis une ligne par surface et par renforcement.
 */
@ExtendWith(TestMainFrame.class)
class ExportStressesTaskTest {

    @Test
    void stressesOfEachSurfaceAreCopiedToTheClipboard() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.slope("nail N 14 7 20 8 1.5 60", "automatic_search 4 0"));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        // A failed calculation stops the test here. Otherwise the table would have no surfaces to
        // export, and the failure would show up later as a row-count mismatch.
        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(project, situation).getCalculationState());

        StressTableModel stresses = new StressTableModel(situation);
        ExportStressesTask task = new ExportStressesTask(stresses, false);
        List board = new List();
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();
        // The board contents become the failure message, so an export error shows what the task
        // wrote.
        assertFalse(task.isOnError(), board.getContents().toString());

        String[] lines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
        // Expected lines are one title line plus one per failure surface. String.split drops
        // trailing empty strings, so a final newline adds no line.
        assertEquals(1 + situation.getStabilityResultManager().getFailureSurfaceCount(), lines.length);
        // Only the first title is compared, against the table model's own column name.
        assertEquals(stresses.getColumnName(0), lines[0].split("\t")[0]);
        // 60 kN par clou, un clou tous les 1,5 m : 40 kN/m là où la surface mobilise toute la traction
        assertTrue(Stream.of(lines).skip(1).anyMatch(line -> line.split("\t")[3].equals("40.000")), String.join("\n", lines));
    }
}
