package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Volet d'une couche de sol : la cohésion saisie dans son champ est enregistrée avec le projet, annulée et rétablie,
 * et le champ refuse ce qui n'est pas un nombre.
 */
class SoilLayerPropertyPanelTest {

    @TempDir
    Path folder;

    private MainFrame mainFrame;

    @BeforeEach
    void openMainFrame() throws Exception {
        mainFrame = TestMainFrame.get();
    }

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            mainFrame.closeProject(true);
            return null;
        });
    }

    /** Nouveau projet du talus des tests, enregistré, et le champ de cohésion du remblai dans son volet. */
    private DoubleField cohesionField(File file) throws Exception {
        return onEdt(() -> {
            mainFrame.newProject();
            ExecutionContext context = new ExecutionContext(ProjectUtils.getProject());
            for (String line : ScriptedProject.SLOPE) {
                InstructionParser.parse(line).execute(context);
            }
            ProjectUtils.getProject().setFile(file);
            mainFrame.saveProject();
            mainFrame.setPropertyPanel(new SoilLayerPropertyPanel(ProjectUtils.getProject().getSoilLayers().get(0)));
            // poids volumique, cohésion, angle de frottement
            return TestDialogs.components((SoilLayerPropertyPanel) mainFrame.getPropertyPanel(), DoubleField.class).get(1);
        });
    }

    /** Saisie comme à la main : le texte, puis Entrée. */
    private static void type(DoubleField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            field.postActionEvent();
            return null;
        });
    }

    @Test
    void cohesionEditedInThePanelIsSavedUndoneToTheSavedStateAndRedone() throws Exception {
        File file = folder.resolve("talus.t6p").toFile();
        DoubleField field = cohesionField(file);
        type(field, "17");
        Project project = ProjectUtils.getProject();
        SoilLayer layer = project.getSoilLayers().get(0);
        assertEquals(17, layer.getCohesion());
        assertTrue(project.isModified());
        onEdt(() -> {
            mainFrame.saveProject();
            mainFrame.closeProject(true);
            mainFrame.openProject(file);
            return null;
        });
        assertEquals(17, ProjectUtils.getProject().getSoilLayers().get(0).getCohesion());

        field = onEdt(() -> {
            mainFrame.setPropertyPanel(new SoilLayerPropertyPanel(ProjectUtils.getProject().getSoilLayers().get(0)));
            return TestDialogs.components((SoilLayerPropertyPanel) mainFrame.getPropertyPanel(), DoubleField.class).get(1);
        });
        type(field, "20");
        SoilLayer reopened = ProjectUtils.getProject().getSoilLayers().get(0);
        onEdt(() -> {
            mainFrame.getUndoManager().undo();
            mainFrame.updateAll();
            return null;
        });
        assertEquals(17, reopened.getCohesion());
        assertFalse(ProjectUtils.getProject().isModified(), "undone back to the saved state");
        assertEquals("17.00", field.getText());
        onEdt(() -> {
            mainFrame.getUndoManager().redo();
            mainFrame.updateAll();
            return null;
        });
        assertEquals(20, reopened.getCohesion());
        assertTrue(ProjectUtils.getProject().isModified());
    }

    @Test
    void lettersTypedInANumberFieldAreRefusedAndTheOldValueKept() throws Exception {
        DoubleField field = cohesionField(folder.resolve("talus.t6p").toFile());
        SoilLayer layer = ProjectUtils.getProject().getSoilLayers().get(0);
        double cohesion = layer.getCohesion();
        type(field, "douze");
        assertEquals(cohesion, layer.getCohesion());
        assertFalse(ProjectUtils.getProject().isModified());
        assertFalse(mainFrame.getUndoManager().canUndo());
        assertEquals(Double.parseDouble(field.getText().replace(',', '.')), cohesion);
    }
}
