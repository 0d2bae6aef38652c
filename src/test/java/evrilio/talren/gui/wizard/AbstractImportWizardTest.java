/*
 * Drives tabular accelerogram import the way the wizard does, through the static row parser and
 * row importer. Text is split into rows of cells, then each row goes through the worker's field
 * workers with one unit per column. Bad cells are reported in an import report, while good rows
 * are converted and handed to the worker's consumer. A second test fixes how cells are split: by
 * tab, then semicolon, then blanks.
 */
package evrilio.talren.gui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.talren.business.Unit;
import evrilio.talren.business.Units;
import evrilio.talren.gui.worker.AccelerogramValueImportWorker;

/**
 * Importation tabulaire d'un accélérogramme, comme l'assistant l'exécute sur les colonnes choisies.
 */
class AbstractImportWizardTest {

    @Test
    void lineWithABadNumberIsReportedAndSkippedOthersAreConverted() {
        List<AccelerogramValue> values = new ArrayList<>();
        AtomicInteger finalizations = new AtomicInteger();
        // Each converted value is collected in the list; the second callback counts how many times
        // the worker finalizes.
        AccelerogramValueImportWorker worker = new AccelerogramValueImportWorker(values::add, finalizations::incrementAndGet);
        FieldWorker<AccelerogramValueImportWorker.AccelerogramRow>[] fields = worker.getFieldWorkers();

        // The columns use milliseconds and gravity units; row "500\tabc" has an unreadable
        // acceleration and is reported, not imported.
        ImportReport report = AbstractImportWizard.importRows(worker,
            AbstractImportWizard.parseRows("0\t0\n500\tabc\n1000\t0,2\n"), fields,
            new Unit[] { Units.MILLISECOND, Units.GRAVITY }, true);

        // la ligne 2 est rapportée (valeur illisible puis ligne incomplète) et n'est pas importée
        assertEquals(List.of(
            Resource.getLabel("valeur_non_interpretable", new String[] { "%v", "abc", "%c", fields[1].getName(), "%e", Resource.getLabel("numero") + " 2" }),
            Resource.getLabel("ligne_incomplete_ignoree", "%e", Resource.getLabel("numero") + " 2")),
            report.getImportMessages().stream().map(ImportMessage::getMessage).collect(Collectors.toList()));
        // millisecondes en secondes, g en m/s² (virgule décimale admise)
        assertEquals(2, values.size());
        // 1000 ms becomes 1.0 s; the value at index 1 comes from the third row because the second
        // row was skipped.
        assertEquals(1.0, values.get(1).getTime(), 1e-12);
        // "0,2" is read with a decimal comma, so 0.2 g becomes 0.2 × 9.81 = 1.962 m/s².
        assertEquals(0.2 * 9.81, values.get(1).getAcceleration(), 1e-12);
        // Finalization happens once for the whole import, not once per row.
        assertEquals(1, finalizations.get());
    }

    @Test
    void cellsAreSplitByTabsThenSemicolonsThenBlanks() {
        // The blank line gives no row, so five text lines give four rows. Cells are trimmed: "a
        // b\t c" splits on the tab only, while " 4   5 " splits on a run of blanks into "4" and
        // "5".
        SmartList<String[]> rows = new SmartList<>(AbstractImportWizard.parseRows("a b\t c\n\n1;2 3\n 4   5 \n\t6\t7\n"));
        assertEquals(4, rows.size());
        assertEquals(List.of("a b", "c"), List.of(rows.get(0)));
        // With no tab, the semicolon splits the row and the inner blank stays inside "2 3".
        assertEquals(List.of("1", "2 3"), List.of(rows.get(1)));
        assertEquals(List.of("4", "5"), List.of(rows.get(2)));
        // une première cellule vide garde sa colonne
        assertEquals(List.of("", "6", "7"), List.of(rows.get(3)));
    }
}
