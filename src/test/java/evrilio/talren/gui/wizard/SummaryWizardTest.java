/*
 * Calculates the current situation of a small scripted slope, opens the summary dialog and checks
 * its single row, then exports that row twice. The clipboard export is read back as tab-separated
 * text whose numbers go through the column's decimal formatter. The Excel export is reopened with
 * jxl to check that headers match the table's column names, that text lands in label cells and
 * that numbers land in numeric cells at full precision. Both exports are compared against the
 * critical failure surface taken before the dialog opens, so the calculation has to finish first.
 */
package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.TestDialogs.chooseFile;
import static evrilio.talren.gui.TestDialogs.clickLater;
import static evrilio.talren.gui.TestDialogs.closeMessage;
import static evrilio.talren.gui.TestDialogs.components;
import static evrilio.talren.gui.TestDialogs.waitForDialog;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.kernel.CalculationState;
import jxl.Cell;
import jxl.CellType;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Résumé des résultats d'un projet calculé (derrière le refus du mode de démonstration : calcul par le noyau), exporté
 * vers le presse-papiers et vers un classeur Excel relu.
 */
@ExtendWith(TestMainFrame.class)
class SummaryWizardTest {

    /**
     * JUnit gives each test a fresh temporary directory and deletes it afterwards; it receives the
     * exported workbook.
     */
    @TempDir
    Path folder;

    @Test
    void summaryOfACalculatedSituationIsExportedToTheClipboardAndToAnExcelFile() throws Exception {
        Project project = TestMainFrame.newProject(ScriptedProject.slope("automatic_search 5 0"));
        Situation situation = project.getCurrentStage().getCurrentSituation();
        // The checks below compare against the critical surface, so the calculation must end
        // normally before the dialog is opened.
        assertEquals(CalculationState.NORMAL_TERMINATION, ScriptedProject.calculate(project, situation).getCalculationState());
        FailureSurface critical = situation.getStabilityResultManager().getCriticalFailureSurface();

        // The dialog is built on the event dispatch thread through invokeLater, leaving the test
        // thread free to wait for it.
        SwingUtilities.invokeLater(SummaryWizard::new);
        SummaryWizard wizard = waitForDialog(SummaryWizard.class);
        try {
            JTable table = components(wizard, JTable.class).get(0);
            // One row is expected for the project's single calculated situation.
            assertEquals(1, table.getRowCount());

            // clickLater presses the button without blocking; closeMessage then dismisses the
            // message that follows, before the clipboard is read.
            clickLater(wizard, Resource.getLabel("exporter_presse_papiers"));
            closeMessage();
            // une ligne de titres, puis les cellules séparées par des tabulations, nombres au format de leur colonne
            String[] clipboardLines = ((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)).split("\n");
            assertEquals(2, clipboardLines.length);
            // Cells are checked by column index: 0 is the phase name, 3 the critical surface
            // number, 6 its total factor as DECIMAL_FORMATTER_000 renders it.
            String[] cells = clipboardLines[1].split("\t");
            assertEquals("Phase1", cells[0]);
            assertEquals(String.valueOf(critical.getSurfaceNumber()), cells[3]);
            assertEquals(GUIFactory.DECIMAL_FORMATTER_000.format(critical.getTotalF()), cells[6]);

            // The path has no extension: the exporter adds .xls, which is why the workbook is
            // opened at the path plus .xls and the message names resume.xls.
            File file = folder.resolve("resume").toFile();
            clickLater(wizard, Resource.getLabel("exporter_excel"));
            chooseFile(file);
            // The expected message is the label with resume.xls given for its %f placeholder.
            assertEquals(Resource.getLabel("donnees_exportees_avec_succes", "%f", "resume.xls"), closeMessage());

            Workbook workbook = Workbook.getWorkbook(new File(file.getPath() + ".xls"));
            try {
                Sheet sheet = workbook.getSheet(0);
                // Two rows: the header row and the single result row, as in the clipboard.
                assertEquals(2, sheet.getRows());
                for (int column = 0; column < table.getColumnCount(); column++) {
                    assertEquals(table.getColumnName(column), sheet.getCell(column, 0).getContents());
                }
                // textes en cellules de texte, nombres en cellules numériques, à pleine précision
                Cell[] row = sheet.getRow(1);
                assertEquals("Phase1", row[0].getContents());
                assertEquals(CellType.LABEL, row[2].getType());
                assertEquals(situation.getCalculationMethod().toString(), row[2].getContents());
                // Numeric cells are compared to the raw doubles with exact equality, so any
                // rounding on export fails here, unlike the formatted clipboard text.
                assertEquals(critical.getSurfaceNumber(), ((NumberCell) row[3]).getValue());
                assertEquals(critical.getSoilF(), ((NumberCell) row[4]).getValue());
                assertEquals(critical.getTotalF(), ((NumberCell) row[6]).getValue());
            } finally {
                // Closed in finally so a failed assertion still releases the workbook.
                workbook.close();
            }
        } finally {
            TestDialogs.dispose(wizard);
        }
    }
}
