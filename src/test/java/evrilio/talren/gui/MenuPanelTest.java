/*
 * Tests, through the single main frame shared by the test JVM, which menu items are enabled as the
 * project changes state. They also drive Save As and restore of an example through the menus,
 * check that running a calculation needs a saved project, and check that a locked zoom survives a
 * full update. Each test runs its Swing work on the event thread through onEdt. A modal dialog is
 * opened with invokeLater and then waited for, read and closed from the test thread, so the test
 * thread never blocks.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.task.TaskDialog;

/**
 * Tests des menus : activation des éléments selon l'état du projet, verrouillage du zoom.
 */
@ExtendWith(TestMainFrame.class)
class MenuPanelTest {

    /**
     * A fresh folder for each test, so the example is copied and saved there and the shipped
     * example file is never written.
     */
    @TempDir
    Path folder;

    /**
     * The main frame outlives each test, so a zoom lock left on by lockedZoomIsKeptByUpdates would
     * leak into later tests; it is cleared on the event thread.
     */
    @AfterEach
    void unlockZoom() throws Exception {
        onEdt(() -> {
            MainFrame.getMainFrame().getMenuPanel().setZoomLocked(false);
            return null;
        });
    }

    /** L'élément de menu d'un libellé. */
    private static JMenuItem item(MainFrame mainFrame, String labelKey) {
        // Only the direct children of each popup menu are searched, and each item's text is
        // compared with the localized label, so items inside nested submenus are never found.
        for (JPopupMenu menu : mainFrame.getMenuPanel().getPopupMenus()) {
            for (Component component : menu.getComponents()) {
                if (component instanceof JMenuItem && ((JMenuItem) component).getText().equals(Resource.getLabel(labelKey))) {
                    return (JMenuItem) component;
                }
            }
        }
        // Fails the test rather than returning null, so a renamed or missing label shows up at
        // once.
        throw new AssertionError("No menu item " + labelKey);
    }

    @Test
    void menuItemsFollowTheProjectState() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        File example = folder.resolve("exemple.t6p").toFile();
        // The example is copied into the temporary folder so that opening and saving it leaves the
        // repository file untouched.
        Files.copy(Paths.get("Exemples", "FR", "Talus_cloue.t6p"), example.toPath());
        onEdt(() -> {
            // Before any project is open, only creating a new project is available.
            mainFrame.getMenuPanel().update();
            assertTrue(item(mainFrame, "nouveau_projet").isEnabled());
            assertFalse(item(mainFrame, "enregistrer").isEnabled());
            assertFalse(item(mainFrame, "imprimer").isEnabled());
            assertFalse(item(mainFrame, "resultat_resume").isEnabled());

            // un exemple ne s'enregistre que sous un autre nom ; sans résultats, pas de résumé
            mainFrame.openProject(example, true);
            mainFrame.getMenuPanel().update();
            assertFalse(item(mainFrame, "enregistrer").isEnabled());
            assertTrue(item(mainFrame, "enregistrer_sous").isEnabled());
            assertTrue(item(mainFrame, "imprimer").isEnabled());
            assertFalse(item(mainFrame, "resultat_resume").isEnabled());
            assertFalse(item(mainFrame, "restaurer_projet_2").isEnabled());
            assertFalse(item(mainFrame, "defaire").isEnabled());

            // après « enregistrer sous » et une modification : enregistrer, restaurer, annuler
            ProjectUtils.getProject().setFile(folder.resolve("copie.t6p").toFile());
            // These two calls reproduce what Save As does once a file is chosen, so saveProject
            // writes copie.t6p instead of the example.
            ProjectUtils.getProject().resetExampleFile();
            mainFrame.saveProject();
            // The cohesion change marks the project as modified, which is what enables save and
            // restore.
            ProjectUtils.getProject().getSoilLayers().getFirst().setCohesion(9);
            mainFrame.getMenuPanel().update();
            assertTrue(item(mainFrame, "enregistrer").isEnabled());
            assertTrue(item(mainFrame, "restaurer_projet_2").isEnabled());
            return null;
        });
    }

    /** Attend qu'une condition, lue dans le fil de Swing, soit remplie. */
    private static void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // The condition is re-read on the event thread every 50 ms for at most 30 seconds, because
        // menu actions finish on that thread after the click returns.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!onEdt(condition)) {
            assertTrue(System.currentTimeMillis() < deadline, "Timeout");
            Thread.sleep(50);
        }
    }

    @Test
    void exampleSavedUnderAnotherNameThenRevertedThroughTheMenus() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        File example = folder.resolve("exemple.t6p").toFile();
        Files.copy(Paths.get("Exemples", "FR", "Talus_cloue.t6p"), example.toPath());
        byte[] exampleBytes = Files.readAllBytes(example.toPath());
        File copy = folder.resolve("copie.t6p").toFile();
        onEdt(() -> mainFrame.openProject(example, true));

        // enregistrer sous : le nom sans extension reçoit .t6p, la copie n'est plus un exemple
        SwingUtilities.invokeLater(item(mainFrame, "enregistrer_sous")::doClick);
        // The click was queued with invokeLater, so the modal file chooser can open without
        // blocking; chooseFile then waits for it and approves a name given without extension.
        TestDialogs.chooseFile(folder.resolve("copie").toFile());
        // The test waits until the project points at copie.t6p and is no longer modified, which
        // shows the save has finished.
        waitUntil(() -> copy.equals(ProjectUtils.getProject().getFile()) && !ProjectUtils.getProject().isModified());
        assertTrue(Files.readString(copy.toPath()).contains("exampleFile=\"false\""));
        // The source example must be identical byte for byte, since the copy was made by Save As.
        assertArrayEquals(exampleBytes, Files.readAllBytes(example.toPath()));

        // restaurer : la modification est abandonnée
        onEdt(() -> {
            ProjectUtils.getProject().getSoilLayers().getFirst().setCohesion(9);
            mainFrame.getMenuPanel().update();
            return null;
        });
        SwingUtilities.invokeLater(item(mainFrame, "restaurer_projet_2")::doClick);
        // Restoring asks for confirmation in a JOptionPane; it is found by its content and
        // answered with the restore button.
        Dialog question = TestDialogs.waitForDialog(candidate -> !TestDialogs.components(candidate, JOptionPane.class).isEmpty());
        TestDialogs.clickLater(question, Resource.getLabel("restaurer"));
        // The test waits until a project is open again and unmodified before reading it.
        waitUntil(() -> !ProjectUtils.getProject().isNull() && !ProjectUtils.getProject().isModified());
        // The cohesion is back to 5, the value saved in the file, so the change to 9 was
        // discarded.
        assertEquals(5d, onEdt(() -> ProjectUtils.getProject().getSoilLayers().getFirst().getCohesion()));
    }

    @Test
    void calculationOfAProjectNeverSavedAsksForItsSavingAndStartsNothing() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        TestMainFrame.newProject(ScriptedProject.slope("stage Phase2", "situation Situation2 fellenius"));
        SwingUtilities.invokeLater(item(mainFrame, "calculer_tout")::doClick);
        assertEquals(Resource.getLabel("veuillez_enregistrer_projet_avant"), TestDialogs.closeMessage());
        // No visible TaskDialog means that no calculation was started.
        assertTrue(onEdt(() -> Stream.of(Window.getWindows()).noneMatch(window -> window instanceof TaskDialog && window.isShowing())));

        // enregistré : le calcul est lancé (et refusé en mode de démonstration)
        TestMainFrame.saveAs(folder.resolve("talus.t6p").toFile());
        SwingUtilities.invokeLater(item(mainFrame, "calculer_tout")::doClick);
        // Once a file exists, the same menu item opens a TaskDialog, which is simply disposed.
        TestDialogs.dispose(TestDialogs.waitForDialog(TaskDialog.class));
    }

    /** Dessine le panneau dessin comme l'écran le dessine et rend sa transformation. */
    private static AffineTransform paint(MainFrame mainFrame) {
        JComponent paintPanel = mainFrame.getGraphicalPanel().getPaintPanel();
        // The image takes the panel's current size, so the panel must already be laid out; a zero
        // width or height makes BufferedImage throw IllegalArgumentException.
        BufferedImage image = new BufferedImage(paintPanel.getWidth(), paintPanel.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        paintPanel.paint(g);
        g.dispose();
        // The transform is read after painting, so each comparison uses the state that painting
        // leaves in place.
        return mainFrame.getGraphicalPanel().getAffineTransform();
    }

    @Test
    void lockedZoomIsKeptByUpdates() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        onEdt(() -> {
            mainFrame.openProject(Paths.get("Exemples", "FR", "Talus_cloue.t6p").toFile(), true);
            return null;
        });
        onEdt(() -> {
            AffineTransform fitted = paint(mainFrame);
            GraphicalPanel graphicalPanel = mainFrame.getGraphicalPanel();
            // Scaling by 2 around (10, 10) moves the view away from the fitted transform captured
            // just before.
            graphicalPanel.scale(2, new Point2D.Double(10, 10));
            AffineTransform zoomed = paint(mainFrame);
            assertNotEquals(fitted, zoomed);

            mainFrame.getMenuPanel().setZoomLocked(true);
            // With the zoom locked, an update that normally refits the zoom must keep the zoomed
            // transform.
            mainFrame.updateAll(UpdateType.ALL_WITH_ZOOM);
            assertEquals(zoomed, paint(mainFrame));

            mainFrame.getMenuPanel().setZoomLocked(false);
            // Once unlocked, the same update fits the drawing again and gives exactly the first
            // transform back.
            mainFrame.updateAll(UpdateType.ALL_WITH_ZOOM);
            assertEquals(fitted, paint(mainFrame));
            return null;
        });
    }
}
