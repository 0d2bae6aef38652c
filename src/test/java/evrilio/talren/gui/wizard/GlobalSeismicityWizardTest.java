package evrilio.talren.gui.wizard;

import static evrilio.talren.gui.TestDialogs.chooseFile;
import static evrilio.talren.gui.TestDialogs.clickLater;
import static evrilio.talren.gui.TestDialogs.components;
import static evrilio.talren.gui.TestDialogs.waitForDialog;
import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.XTable;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;

/**
 * Méthode de Newmark de l'assistant de sismicité globale, sur un accélérogramme importé d'un fichier texte.
 */
@ExtendWith(TestMainFrame.class)
class GlobalSeismicityWizardTest {

    @TempDir
    Path folder;

    @Test
    void importedAccelerogramGivesItsNewmarkDisplacement() throws Exception {
        // palier de 2 m/s² pendant 1 s, puis plus rien
        File file = folder.resolve("accelerogramme.txt").toFile();
        // The first line is a header, leaving 4 data rows.
        Files.writeString(file.toPath(), "t\ta\n0\t2\n1\t2\n1.01\t0\n3\t0\n");

        // The wizard is built on the event thread, and waitForDialog finds it once shown.
        SwingUtilities.invokeLater(GlobalSeismicityWizard::new);
        GlobalSeismicityWizard wizard = waitForDialog(GlobalSeismicityWizard.class);
        try {
            // Clicked later, so the test thread stays free to answer the file chooser and the
            // import dialog.
            clickLater(wizard, Resource.getLabel("importer_accelerogramme_depuis_txt"));
            chooseFile(file);
            clickLater(waitForDialog(TXTImportWizard.class), Resource.getLabel("importer_bouton"));
            // les lignes que montrent les tables de l'accélérogramme et de ses résultats
            assertEquals(List.of(4, 4), shownRows(wizard));

            // au-delà de 1 m/s² : glissement à 1 m/s² relatif pendant 1,01 s, puis freinage à 1 m/s² jusqu'à l'arrêt :
            // 0,5 + 0,01 + 0,5 m
            assertEquals(displacement(1.01), displacementFor(wizard, 1.0));
            // accélération déstabilisante jamais dépassée : aucun déplacement
            assertEquals(displacement(0), displacementFor(wizard, 2.5));
        } finally {
            // Disposing in finally keeps a failed assertion from leaving the wizard open for later
            // tests.
            TestDialogs.dispose(wizard);
        }
    }

    private static String displacement(double meters) {
        // Metres become centimetres, formatted without decimals: 1.01 m gives 101.
        return Resource.getLabel("deplacement_calcule_", "%n", GUIFactory.DECIMAL_FORMATTER_0.format(meters * 100));
    }

    /** Montre l'onglet des résultats tabulaires et compte les lignes que chaque table montre. */
    private static List<Integer> shownRows(GlobalSeismicityWizard wizard) throws Exception {
        onEdt(() -> {
            JTabbedPane results = components(wizard, JTabbedPane.class).get(1);
            // The results tab is selected before the table heights are read, since shown rows are
            // counted from those heights.
            results.setSelectedIndex(results.indexOfTab(Resource.getLabel("resultats_tabulaires")));
            return null;
        });
        return onEdt(() -> components(wizard, XTable.class).stream()
            .map(table -> table.getHeight() / table.getRowHeight()).toList());
    }

    /** Règle l'accélération déstabilisante et lit le déplacement calculé. */
    private static String displacementFor(GlobalSeismicityWizard wizard, double destabilizingAcceleration) throws Exception {
        // Only the label text before ':' is matched, so the computed number does not affect the
        // lookup.
        String prefix = Resource.getLabel("deplacement_calcule_", "%n", "");
        return onEdt(() -> {
            // The label is read in the same event-thread call right after the spinner change. The
            // displacement must therefore update synchronously.
            components(wizard, JSpinner.class).get(0).setValue(destabilizingAcceleration);
            return components(wizard, JLabel.class).stream().map(JLabel::getText)
                .filter(text -> text != null && text.startsWith(prefix.substring(0, prefix.indexOf(':')))).findFirst().orElse(null);
        });
    }
}
