/*
 * Builds the first situation's property panel directly and installs it in the main frame, then
 * sets a sensitivity study in its variability panel through the panel's combo boxes, parameter
 * list and table. The resulting state is checked in the VariabilityManager and through a situation
 * control. The edits are then undone and redone, and the project is reopened to check that every
 * setting was read back. The project is saved to a temporary folder first so that it has a file
 * for reopen.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JComboBox;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.SituationVariabilityUnusedParameterInformation;
import evrilio.talren.business.variability.AvailableParameter;
import evrilio.talren.business.variability.ParameterDescriptor;
import evrilio.talren.business.variability.VariabilityManager;
import evrilio.talren.business.variability.VariabilityManager.SensibilityStudyType;
import evrilio.talren.business.variability.VariabilityManager.StudyType;
import evrilio.talren.business.variability.VariableParameter;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Étude de variabilité d'une situation réglée dans son volet comme l'utilisateur la règle (type d'étude et de
 * sensibilité, cohésion d'une couche ajoutée et bornée), annulée puis refaite, enfin retrouvée à la réouverture du
 * projet enregistré.
 */
@ExtendWith(TestMainFrame.class)
class VariabilityPanelTest {

    @TempDir
    Path folder;

    @Test
    void studySetInThePanelIsUndoableAndSurvivesSaveAndReopen() throws Exception {
        // The test works on the first situation of the first stage of SLOPE.
        Situation situation = TestMainFrame.newProject(ScriptedProject.SLOPE).getStage(0).getSituation(0);
        TestMainFrame.saveAs(folder.resolve("etude.t6p").toFile());
        VariabilityManager manager = situation.getVariabilityManager();
        VariabilityPanel panel = onEdt(() -> {
            // The panel is built and installed on the event thread, and the first VariabilityPanel
            // inside it is the one driven below.
            SituationPropertyPanel situationPanel = new SituationPropertyPanel(situation);
            MainFrame.getMainFrame().setPropertyPanel(situationPanel);
            return TestDialogs.components(situationPanel, VariabilityPanel.class).get(0);
        });
        onEdt(() -> {
            // Undoable combo box 0 sets the study type and combo box 1 sets the sensitivity type,
            // so the order of components matters here.
            TestDialogs.components(panel, UndoableComboBox.class).get(0).setSelectedItem(StudyType.SENSIBILITY_STUDY);
            TestDialogs.components(panel, UndoableComboBox.class).get(1).setSelectedItem(SensibilityStudyType.SCREENING);
            // la cohésion de l'argile, parmi les paramètres que le projet offre
            JComboBox<?> available = TestDialogs.components(panel, JComboBox.class).stream()
                .filter(comboBox -> !(comboBox instanceof UndoableComboBox)).findFirst().orElseThrow();
            // The loop selects the cohesion of the layer named Argile. It does not stop at a
            // match, so the last match wins, and if nothing matches the selection is left as it
            // was.
            for (int i = 0; i < available.getItemCount(); i++) {
                AvailableParameter parameter = (AvailableParameter) available.getItemAt(i);
                if (parameter.getDescriptor() == ParameterDescriptor.SOIL_LAYER_COHESION
                    && parameter.getVariabilityProvider().getName().equals("Argile")) {
                    available.setSelectedIndex(i);
                }
            }
            return null;
        });
        // The add button turns the selected available parameter into variable parameter 0.
        TestDialogs.click(panel, Resource.getLabel("bouton_ajouter"));
        onEdt(() -> {
            JTable table = TestDialogs.components(panel, JTable.class).get(0);
            // Row 0, columns 2 and 3 take the minimum 5 and the maximum 15, which are read back
            // after reopening.
            table.setValueAt(5.0, 0, 2);
            table.setValueAt(15.0, 0, 3);
            return null;
        });
        // These panel edits are enough to switch the situation's analysis to variability.
        assertEquals(ParametricalAnalysis.VARIABILITY, situation.getParametricalAnalysis());
        // The unused-parameter control passes once a parameter has been added.
        assertTrue(new SituationVariabilityUnusedParameterInformation(situation).isPassed());
        assertEquals(15, manager.getVariableParameter(0).getMaximum());

        // annulé jusqu'à l'ajout du paramètre, puis refait
        TestMainFrame.undo(3);
        // After three undo steps, no variable parameter is left, so those steps reach back past
        // the addition.
        assertEquals(0, manager.getVariableParameterCount());
        // Redoing the same three steps restores the parameter and its bounds before the reopen.
        TestMainFrame.redo(3);

        Situation reopened = TestMainFrame.reopen().getStage(0).getSituation(0);
        VariabilityManager reread = reopened.getVariabilityManager();
        assertEquals(StudyType.SENSIBILITY_STUDY, reread.getStudyType());
        assertEquals(SensibilityStudyType.SCREENING, reread.getSensibilityStudyType());
        assertEquals(ParametricalAnalysis.VARIABILITY, reopened.getParametricalAnalysis());
        assertEquals(1, reread.getVariableParameterCount());
        VariableParameter parameter = reread.getVariableParameter(0);
        // The parameter's provider is the very layer object at index 1 of the reopened project,
        // which is Argile.
        assertSame(ProjectUtils.getProject().getSoilLayers().get(1), parameter.getVariabilityProvider());
        assertSame(ParameterDescriptor.SOIL_LAYER_COHESION, parameter.getDescriptor());
        assertEquals(5, parameter.getMinimum());
        assertEquals(15, parameter.getMaximum());
    }
}
