/*
 * Checks the cohesion field of a soil layer panel against the saved project state. A value typed
 * into the field reaches the first layer and marks the project modified. After saving and
 * reopening the file, the value is still there. Undo returns to the saved, unmodified state and
 * the field shows it again, and redo marks the project modified again. Letters typed into the
 * field change nothing and leave no undo step.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Volet d'une couche de sol : la cohésion saisie dans son champ est enregistrée avec le projet, annulée et rétablie,
 * et le champ refuse ce qui n'est pas un nombre.
 */
@ExtendWith(TestMainFrame.class)
class SoilLayerPropertyPanelTest {

    @TempDir
    Path folder;

    /** Le champ de cohésion de la première couche du projet courant, dans son volet. */
    private static DoubleField cohesionField() throws Exception {
        // Builds a new panel for the first layer of the current project on each call and installs
        // it in the main frame. After a reopen, the project and its layers are new objects, so the
        // old field no longer applies.
        return onEdt(() -> {
            SoilLayerPropertyPanel panel = new SoilLayerPropertyPanel(ProjectUtils.getProject().getSoilLayers().get(0));
            MainFrame.getMainFrame().setPropertyPanel(panel);
            // poids volumique, cohésion, angle de frottement
            return TestDialogs.components(panel, DoubleField.class).get(1);
        });
    }

    @Test
    void cohesionEditedInThePanelIsSavedUndoneToTheSavedStateAndRedone() throws Exception {
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        // Saving first gives a saved state to compare isModified against.
        TestMainFrame.saveAs(folder.resolve("talus.t6p").toFile());
        TestDialogs.type(cohesionField(), "17");
        Project project = ProjectUtils.getProject();
        assertEquals(17, project.getSoilLayers().get(0).getCohesion());
        assertTrue(project.isModified());
        // reopen reads the file back, so 17 was written with the project.
        assertEquals(17, TestMainFrame.reopen().getSoilLayers().get(0).getCohesion());

        DoubleField field = cohesionField();
        TestDialogs.type(field, "20");
        // The layer of the reopened project, read after the new edit.
        SoilLayer reopened = ProjectUtils.getProject().getSoilLayers().get(0);
        TestMainFrame.undo(1);
        assertEquals(17, reopened.getCohesion());
        assertFalse(ProjectUtils.getProject().isModified(), "undone back to the saved state");
        // The field follows the undo and shows the restored value with two decimals.
        assertEquals("17.00", field.getText());
        TestMainFrame.redo(1);
        assertEquals(20, reopened.getCohesion());
        assertTrue(ProjectUtils.getProject().isModified());
    }

    @Test
    void lettersTypedInANumberFieldAreRefusedAndTheOldValueKept() throws Exception {
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        TestMainFrame.saveAs(folder.resolve("talus.t6p").toFile());
        DoubleField field = cohesionField();
        SoilLayer layer = ProjectUtils.getProject().getSoilLayers().get(0);
        double cohesion = layer.getCohesion();
        TestDialogs.type(field, "douze");
        assertEquals(cohesion, layer.getCohesion());
        assertFalse(ProjectUtils.getProject().isModified());
        assertFalse(MainFrame.getMainFrame().getUndoManager().canUndo());
        // Commas are replaced by points so Double.parseDouble can read the field text, which must
        // still hold the old cohesion.
        assertEquals(Double.parseDouble(field.getText().replace(',', '.')), cohesion);
    }
}
