/*
 * Drives the property panel of the current stage of a SLOPE project, to which one nail N1 has been
 * added. Each test acts on Swing components found in the panel on the event thread, then checks
 * the stage or the panel, and checks again after undo. Components are picked by label text,
 * editability or position in the panel.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Volet d'une phase : ses conditions hydrauliques, qui ouvrent le calcul du maillage de pressions, l'activation d'un
 * renforcement dans la phase, et un profil de
 * pressions interstitielles ajouté, saisi point par point, annulé, et dont le diagramme est copié dans le
 * presse-papiers.
 */
@ExtendWith(TestMainFrame.class)
class StagePropertyPanelTest {

    private StagePropertyPanel panel;
    private Stage stage;

    @BeforeEach
    void openPanel() throws Exception {
        // The extra script line adds nail N1, so the stage has exactly one compiled reinforcement
        // for the second test.
        stage = TestMainFrame.newProject(ScriptedProject.slope("nail N1 14 7 20 6 1.5 100")).getCurrentStage();
        panel = TestMainFrame.selectNode(StageNode.class);
    }

    @Test
    void meshHydraulicConditionsOpenTheMeshCalculation() throws Exception {
        // The button is found by its label text, and orElseThrow fails the test if the label is
        // not present.
        JButton meshButton = onEdt(() -> TestDialogs.components(panel, JButton.class).stream()
            .filter(button -> Resource.getLabel("calcul_maillage_pressions").equals(button.getText())).findFirst().orElseThrow());
        // Under the stage's starting hydraulic conditions, the mesh calculation button is off.
        assertFalse(meshButton.isEnabled());
        // The third undoable combo box of the panel holds the hydraulic conditions, so this relies
        // on the order of components in the panel.
        onEdt(() -> {
            // conditions hydrauliques, puis finesse du maillage
            TestDialogs.components(panel, UndoableComboBox.class).get(2)
                .setSelectedItem(HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
            return null;
        });
        assertEquals(HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH, stage.getHydraulicConditionType());
        // The button's state follows the condition type in both directions, including when the
        // change is undone.
        assertTrue(meshButton.isEnabled());
        TestMainFrame.undo(1);
        assertFalse(meshButton.isEnabled());
    }

    @Test
    void reinforcementIsDisabledAndEnabledAgainInTheStage() throws Exception {
        CompiledReinforcement nail = stage.getProject().getCompiledReinforcements().get(0);
        // The nail is identified in the stage by its signature, and it starts out enabled.
        assertTrue(stage.isReinforcementEnabled(nail.getSignature()));
        // Clicking the check box labelled N1 disables the nail in this stage only.
        TestDialogs.click(panel, "N1");
        assertFalse(stage.isReinforcementEnabled(nail.getSignature()));
        TestMainFrame.undo(1);
        assertTrue(stage.isReinforcementEnabled(nail.getSignature()));
        // After the undo, the check box shows selected again, so the panel is refreshed from the
        // stage and not only the model.
        assertTrue(onEdt(() -> TestDialogs.components(panel, JCheckBox.class).stream()
            .filter(box -> "N1".equals(box.getText())).findFirst().orElseThrow().isSelected()));
    }

    @Test
    void profilePointsAreEditedUndoneAndTheDiagramCopiedToTheClipboard() throws Exception {
        TestDialogs.click(panel, Resource.getLabel("ajouter_profil_pression"));
        // Adding a profile to a stage without one makes it profile 0.
        InterstitialPressureProfile profile = stage.getInterstitialPressureProfiles().get(0);
        // Two clicks add two points, which is why two points remain after the undo below.
        TestDialogs.click(panel, Resource.getLabel("bouton_ajouter_tip"));
        TestDialogs.click(panel, Resource.getLabel("bouton_ajouter_tip"));
        // le tableau des points (l'autre, celui du diagramme, n'est pas modifiable)
        JTable points = onEdt(() -> TestDialogs.components(panel, JTable.class).stream()
            .filter(table -> table.isCellEditable(0, 1)).findFirst().orElseThrow());
        // Columns 1 and 2 are X and Y, and rows 0 and 1 are the two added points.
        onEdt(() -> {
            // comme une saisie dans le tableau : X puis Y des deux points
            points.setValueAt(2.0, 0, 1);
            points.setValueAt(8.0, 0, 2);
            points.setValueAt(25.0, 1, 1);
            points.setValueAt(2.0, 1, 2);
            return null;
        });
        // The second point's X is now the 25 typed at row 1, column 1.
        assertEquals(25, profile.getInterstitialPressureRangePoints().get(1).getX());
        TestDialogs.click(panel, Resource.getLabel("exporter_presse_papiers"));
        // The export shows a message box that must be closed before the clipboard is read.
        TestDialogs.closeMessage();
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        // The copied diagram starts with the number column header followed by a tab, and it holds
        // more than three lines.
        assertTrue(copied.startsWith(Resource.getLabel("numero") + "\t"), copied);
        assertTrue(copied.lines().count() > 3, copied);
        // Four undo steps reverse only the four cell edits. The two added points stay, and the
        // second one's X goes back to 0.
        TestMainFrame.undo(4);
        assertEquals(2, profile.getInterstitialPressureRangePoints().size());
        assertEquals(0, profile.getInterstitialPressureRangePoints().get(1).getX());
    }
}
