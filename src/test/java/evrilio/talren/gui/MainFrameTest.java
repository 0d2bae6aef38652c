/*
 * Works the shared main frame through full project cycles on the Swing event thread: create and
 * save, close, open again, drop files, emergency saves and geometry checks. Every test starts from
 * a slope project saved under the temporary folder, or from a bundled example. Saved and reopened
 * projects are compared through their XML export, after values that change between runs have been
 * stripped out. Opening returns a sequence of messages, where an empty sequence means a clean
 * open. The save-prompt test runs the close on the event thread while the test thread finds and
 * closes the modal dialog.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dialog;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Common;
import evrilio.common.Resource;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.common.VetoException;
import evrilio.common.xml.Root;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.file.Config;

/**
 * Tests des travaux de la fenêtre principale sur les projets : nouveau projet, enregistrement et ouverture,
 * exemples, dépôt d'un fichier, enregistrement d'urgence, contrôle de la géométrie.
 */
@ExtendWith(TestMainFrame.class)
class MainFrameTest {

    @TempDir
    Path folder;

    private MainFrame mainFrame;

    /**
     * MainFrame.getMainFrame returns the frame set up by the TestMainFrame extension; it is
     * fetched again before each test.
     */
    @BeforeEach
    void openMainFrame() {
        mainFrame = MainFrame.getMainFrame();
    }

    /** Nouveau projet du talus des tests, enregistré. */
    private static Project newSavedProject(File file) throws Exception {
        // Saving right after creation gives the project a file, and isModified must be false
        // afterwards.
        Project project = TestMainFrame.newProject(ScriptedProject.SLOPE);
        TestMainFrame.saveAs(file);
        return project;
    }

    /** Le texte XML du projet, sans ce qui dépend de l'instant ou de l'affichage (dates, vignette, mise en forme). */
    private static String xml(Project project) {
        // The three regular expressions drop the prettyCreationDate and prettySavingDate
        // attributes, the whitespace between tags, and the whole thumbnail element. As a result,
        // two exports of the same content compare equal as strings.
        return new XMLOutputter().outputString(Root.plant(project.exportToXML("project")))
            .replaceAll(" pretty(Creation|Saving)Date=\"[^\"]*\"", "").replaceAll(">\\s+<", "><")
            .replaceAll("<thumbnail[^>]*>[^<]*</thumbnail>", "");
    }

    @Test
    void newProjectSavedAndOpenedAgainKeepsItsContent() throws Exception {
        File file = folder.resolve("talus.t6p").toFile();
        onEdt(() -> {
            Project project = newSavedProject(file);
            assertFalse(project.isModified());
            String saved = xml(project);
            mainFrame.closeProject();
            assertTrue(ProjectUtils.getProject().isNull());

            // An empty message sequence means the file opened with no warning or error.
            assertTrue(mainFrame.openProject(file, true).isEmpty());
            Project opened = ProjectUtils.getProject();
            assertEquals(file, opened.getFile());
            assertFalse(opened.isModified());
            assertEquals(saved, xml(opened));
            // le plus récent des projets de l'écran d'accueil
            assertEquals(file.getAbsoluteFile(), Config.getConfig().getRecentProjectFile(Config.getConfig().getRecentProjectFileCount() - 1));
            return null;
        });
    }

    @Test
    void openingFollowsTheVersionAndTheExtensionOfTheFile() throws Exception {
        File file = folder.resolve("talus.t6p").toFile();
        File newer = folder.resolve("recent.t6p").toFile();
        File historical = folder.resolve("ancien.t5p").toFile();
        onEdt(() -> {
            newSavedProject(file);
            mainFrame.closeProject();
            String text = Files.readString(file.toPath());
            // Only the first talrenVersion attribute is rewritten, to 9.0.0, which yields exactly
            // one opening message while leaving the project unmodified.
            Files.writeString(newer.toPath(), text.replaceFirst("talrenVersion=\"[^\"]*\"", "talrenVersion=\"9.0.0\""));
            Files.writeString(historical.toPath(), text);

            // enregistré par une version plus récente : un avertissement
            assertEquals(1, mainFrame.openProject(newer, true).size());
            assertFalse(ProjectUtils.getProject().isModified());
            mainFrame.closeProject();

            // un .t5p s'ouvre sous le nom du .t6p qui l'enregistrera, et reste à enregistrer
            assertTrue(mainFrame.openProject(historical, true).isEmpty());
            // The project opened from the .t5p points at a .t6p of the same base name and is
            // flagged modified, so the next save writes that new file.
            assertEquals(folder.resolve("ancien.t6p").toFile().getAbsoluteFile(), ProjectUtils.getProject().getFile().getAbsoluteFile());
            assertTrue(ProjectUtils.getProject().isModified());
            return null;
        });
    }

    @Test
    void wallProjectIsRefusedOnOpeningInDemonstrationMode() throws Exception {
        File file = folder.resolve("mur.t6p").toFile();
        onEdt(() -> {
            // The calculation type is changed after the first save, so saveProject writes it into
            // the same file.
            newSavedProject(file).setStabilityCalculationType(StabilityCalculationType.WALL_CALCULATION);
            mainFrame.saveProject();
            mainFrame.closeProject();

            Sequence<OpeningMessage> messages = mainFrame.openProject(file, true);
            assertEquals(1, messages.size());
            // The single message is the localised label, then a space, a colon and a space, then
            // the absolute path; the refused project leaves no project open.
            assertEquals(Resource.getLabel("pas_licence_mur_projet") + " : " + file.getAbsolutePath(), messages.getFirst().getMessage());
            assertTrue(ProjectUtils.getProject().isNull());
            return null;
        });
    }

    @Test
    void examplesOpenAndPassTheModelCheck() throws Exception {
        for (String language : new String[] {"FR", "EN"}) {
            // Each language folder must hold exactly one .t6p file; listFiles returns null if the
            // folder is missing.
            File[] examples = Paths.get("Exemples", language).toFile().listFiles((dir, name) -> name.endsWith(".t6p"));
            assertEquals(1, examples.length, language);
            onEdt(() -> {
                assertTrue(mainFrame.openProject(examples[0], true).isEmpty());
                Project project = ProjectUtils.getProject();
                assertTrue(project.isExampleFile());
                assertEquals(2, project.getSoilLayerCount());
                assertEquals(1, project.getLoads().size());
                assertEquals(3, project.getCompiledReinforcementCount());
                Stage stage = project.getStages().getFirst();
                assertTrue(stage.getGroundwaterPointCount() > 1);
                Situation situation = stage.getSituations().getFirst();
                assertEquals(FailureSurfaceType.AUTOMATIC_CIRCULAR_SURFACE, situation.getFailureSurfaceType());
                assertTrue(situation.isValidForCalculation(false), language);
                // Only entries of the model check that isError marks as errors count; warnings may
                // remain.
                assertEquals(0, WhatIsWrongDialogTest.modelCheck(mainFrame).stream().filter(WhatIsWrongDialogTest::isError).count(), language);
                mainFrame.closeProject();
                return null;
            });
        }
    }

    @Test
    void droppedProjectFileReplacesTheOpenProject() throws Exception {
        File first = folder.resolve("premier.t6p").toFile();
        File second = folder.resolve("second.t6p").toFile();
        onEdt(() -> {
            newSavedProject(second);
            mainFrame.closeProject();
            newSavedProject(first);

            // A single dropped project replaces the open one; with two files nothing changes, so
            // the second project stays open.
            mainFrame.dropFiles(new SmartList<>(second));
            assertEquals(second, ProjectUtils.getProject().getFile());
            // plusieurs fichiers déposés : rien n'est ouvert
            mainFrame.dropFiles(new SmartList<>(first, second));
            assertEquals(second, ProjectUtils.getProject().getFile());
            return null;
        });
    }

    @Test
    void emergencySaveWritesTheModifiedProjectButNeverAnExample() throws Exception {
        File file = folder.resolve("urgence.t6p").toFile();
        File example = folder.resolve("exemple.t6p").toFile();
        Files.copy(Paths.get("Exemples", "FR", "Talus_cloue.t6p"), example.toPath());
        byte[] exampleBytes = Files.readAllBytes(example.toPath());
        onEdt(() -> {
            SoilLayer soilLayer = newSavedProject(file).getSoilLayers().getFirst();
            soilLayer.setCohesion(12.5);
            // Logging an OutOfMemoryError triggers the emergency save; the project is no longer
            // modified, and reopening it finds the new cohesion of 12.5.
            Common.getLogger().error(new OutOfMemoryError("test"), null);
            assertFalse(ProjectUtils.getProject().isModified());
            mainFrame.closeProject();
            mainFrame.openProject(file, true);
            assertEquals(12.5, ProjectUtils.getProject().getSoilLayers().getFirst().getCohesion());
            mainFrame.closeProject();

            mainFrame.openProject(example, true);
            ProjectUtils.getProject().getSoilLayers().getFirst().setCohesion(12.5);
            Common.getLogger().error(new OutOfMemoryError("test"), null);
            // The example file must keep its exact bytes even after an edit and the same logged
            // error.
            assertArrayEquals(exampleBytes, Files.readAllBytes(example.toPath()));
            return null;
        });
    }

    @Test
    void closingTheSavePromptOfAModifiedProjectKeepsItOpen() throws Exception {
        Project project = newSavedProject(folder.resolve("modifie.t6p").toFile());
        AtomicBoolean vetoed = new AtomicBoolean();
        // invokeLater leaves the test thread free to find and close the prompt while closeProject
        // waits on it on the event thread.
        SwingUtilities.invokeLater(() -> {
            project.getSoilLayers().getFirst().setCohesion(12.5);
            try {
                mainFrame.closeProject();
            } catch (VetoException e) {
                vetoed.set(true);
            }
        });
        // la question « enregistrer ? » fermée par sa case de fermeture, comme « Annuler »
        Dialog prompt = TestDialogs.waitForDialog(candidate -> !TestDialogs.components(candidate, JOptionPane.class).isEmpty());
        onEdt(() -> {
            // A WINDOW_CLOSING event is what the close box of the window sends.
            prompt.dispatchEvent(new WindowEvent(prompt, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        // An empty round trip, queued after the closing event, so the closeProject runnable has
        // finished before the flag is read.
        onEdt(() -> null);
        assertTrue(vetoed.get());
        assertEquals(project, ProjectUtils.getProject());
        assertTrue(project.isModified());
    }

    @Test
    void geometryCheckRemovesTheSegmentsOfRemovedPoints() throws Exception {
        onEdt(() -> {
            Project project = newSavedProject(folder.resolve("geometrie.t6p").toFile());
            int segmentCount = project.getSegments().size();
            // Removes D without touching its segments; controlGeometry is what deletes them.
            project.removePoint(ScriptedProject.point(project, "D"));
            mainFrame.controlGeometry();
            // CD et GD s'appuyaient sur D
            assertEquals(segmentCount - 2, project.getSegments().size());
            assertTrue(project.getSegments().stream().noneMatch(segment -> segment.getName().equals("CD") || segment.getName().equals("GD")));
            return null;
        });
    }

    @Test
    void firstStageAddedToANewProjectTakesTheProjectsSafetyFactorSet() throws Exception {
        // The project is created outside onEdt, and the button is clicked through TestDialogs by
        // its localised label.
        Project project = TestMainFrame.newProject();
        TestDialogs.click(mainFrame.getStagingPanel(), Resource.getLabel("ajouter_phase"));
        onEdt(() -> {
            assertTrue(project.getDefaultSafetyFactorSet() != null);
            assertEquals(project.getDefaultSafetyFactorSet(), project.getStages().getFirst().getSelectedSafetyFactorSet());
            return null;
        });
    }
}
