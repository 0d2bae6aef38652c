package evrilio.talren.gui.print;

import static evrilio.talren.gui.TestDialogs.chooseFile;
import static evrilio.talren.gui.TestDialogs.clickLater;
import static evrilio.talren.gui.TestDialogs.closeMessage;
import static evrilio.talren.gui.TestDialogs.components;
import static evrilio.talren.gui.TestDialogs.waitForDialog;
import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.print.page.Page;
import evrilio.talren.gui.task.PreparePrintTask;

/**
 * Impression d'un projet : choix des éléments, pages, impression dans un fichier PostScript par le service
 * d'impression de la plateforme ; en mode de démonstration, le filigrane de chaque page.
 */
@ExtendWith(TestMainFrame.class)
class PrintWizardTest {

    @TempDir
    Path folder;

    @Test
    void projectPrintedToAFileHoldsItsPages() throws Exception {
        // une charge répartie : son dessin sur le schéma de phasage, dont la situation n'a pas d'étape
        TestMainFrame.newProject(ScriptedProject.slope("distributed_load Q 2 10 20 8 10 20"));
        SwingUtilities.invokeLater(PrintWizard::new);
        PrintWizard wizard = waitForDialog(PrintWizard.class);
        try {
            // données du projet, sa vue, la phase, la situation et sa vue, les schémas de phasage : tous choisis
            assertEquals(6, onEdt(() -> components(wizard, JCheckBox.class).stream().filter(JCheckBox::isSelected).count()));
            // The page count N is read from the "page 1/N" label as the text after that prefix.
            String pageCount = onEdt(() -> components(wizard, JLabel.class).stream().map(JLabel::getText)
                .filter(text -> text != null && text.startsWith(Resource.getLabel("page") + " 1/")).findFirst().orElseThrow())
                .substring((Resource.getLabel("page") + " 1/").length());

            // The file is chosen without an extension; the printed file is read back as
            // "projet.ps".
            File file = folder.resolve("projet").toFile();
            clickLater(wizard, Resource.getLabel("imprimer_fichier") + "...");
            chooseFile(file);
            assertEquals(Resource.getLabel("impression_terminee"), closeMessage());

            // ISO-8859-1 maps every byte to one character, so binary bytes in the PostScript
            // cannot break decoding.
            String postScript = new String(Files.readAllBytes(folder.resolve("projet.ps")), StandardCharsets.ISO_8859_1);
            assertTrue(postScript.startsWith("%!PS"));
            // Each page starts with a "%%Page: " line, so the page count is the number of pieces
            // minus one; limit −1 keeps a trailing empty piece.
            assertEquals(Integer.parseInt(pageCount), postScript.split("\n%%Page: ", -1).length - 1);
        } finally {
            // The wizard is disposed even when an assertion fails.
            TestDialogs.dispose(wizard);
        }
    }

    @Test
    void printedPageFillsTheSheetAndCarriesTheWatermarkInDemonstrationMode() throws Exception {
        // With no version type recorded, the application runs in demonstration mode and prints the
        // watermark.
        assertNull(Launcher.getLastGoodVersionType());
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        PreparePrintTask task = new PreparePrintTask();
        task.setWhiteboard(new DefaultWhiteboard(new List()));
        task.run();
        Page page = task.getDataPrintItems()[0].getPages()[0];
        Report report = new Report(new SmartList<>(page), false);

        // la page telle que l'imprimante la reçoit, sur une feuille A4 à 72 points par pouce
        BufferedImage sheet = new BufferedImage(842, 842, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = sheet.createGraphics();
        graphics.setColor(Color.WHITE);
        // A white background makes the watermark's grey (225, 225, 225) and the dark frame lines
        // the only colours counted.
        graphics.fillRect(0, 0, 842, 842);
        page.print(graphics, report.getPageFormat(0), 0);
        graphics.dispose();
        int watermarkPixels = 0;
        int rightmostLine = 0;
        for (int x = 0; x < sheet.getWidth(); x++) {
            for (int y = 0; y < sheet.getHeight(); y++) {
                Color color = new Color(sheet.getRGB(x, y));
                watermarkPixels += color.getRed() == 225 && color.getGreen() == 225 && color.getBlue() == 225 ? 1 : 0;
                // Columns are scanned left to right, so the last x holding a dark pixel is the
                // rightmost line.
                rightmostLine = color.getRed() < 100 ? x : rightmostLine;
            }
        }
        assertTrue(watermarkPixels > 10_000, watermarkPixels + " pixels of the watermark's grey");
        // la page, tournée sur la feuille, en occupe toute la longueur (29,7 cm, 842 points) à sa marge près
        assertTrue(rightmostLine > 800 && rightmostLine < 842, "page frame ends at " + rightmostLine);
    }
}
