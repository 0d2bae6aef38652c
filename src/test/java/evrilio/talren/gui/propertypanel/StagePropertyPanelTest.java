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
import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.gui.tree.StageNode;
import evrilio.talren.gui.undo.component.UndoableComboBox;

/**
 * Volet d'une phase : ses conditions hydrauliques, qui ouvrent le calcul du maillage de pressions, l'activation d'un
 * renforcement dans la phase, et un profil de
 * pressions interstitielles ajouté, saisi point par point, annulé, et dont le diagramme est copié dans le
 * presse-papiers.
 */
class StagePropertyPanelTest {

    private MainFrame mainFrame;
    private StagePropertyPanel panel;
    private Stage stage;

    @BeforeEach
    void openPanel() throws Exception {
        mainFrame = TestMainFrame.get();
        onEdt(() -> {
            mainFrame.newProject();
            ExecutionContext context = new ExecutionContext(ProjectUtils.getProject());
            for (String line : ScriptedProject.SLOPE) {
                InstructionParser.parse(line).execute(context);
            }
            InstructionParser.parse("nail N1 14 7 20 6 1.5 100").execute(context);
            mainFrame.updateAll();
            return null;
        });
        Thread.sleep(500); // la fenêtre finit de montrer le nouveau projet
        onEdt(() -> {
            // clic sur le nœud de la phase de l'arbre
            JTree tree = TestDialogs.components(mainFrame.getStagingPanel(), JTree.class).get(0);
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (tree.getPathForRow(row).getLastPathComponent() instanceof StageNode) {
                    tree.setSelectionRow(row);
                }
            }
            return null;
        });
        panel = onEdt(() -> (StagePropertyPanel) mainFrame.getPropertyPanel());
        stage = ProjectUtils.getProject().getCurrentStage();
    }

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            mainFrame.closeProject(true);
            return null;
        });
    }

    private void click(String text) throws Exception {
        TestDialogs.clickLater(panel, text);
        onEdt(() -> null);
    }

    @Test
    void meshHydraulicConditionsOpenTheMeshCalculation() throws Exception {
        JButton meshButton = onEdt(() -> TestDialogs.components(panel, JButton.class).stream()
            .filter(button -> Resource.getLabel("calcul_maillage_pressions").equals(button.getText())).findFirst().orElseThrow());
        assertFalse(meshButton.isEnabled());
        onEdt(() -> {
            // conditions hydrauliques, puis finesse du maillage
            TestDialogs.components(panel, UndoableComboBox.class).get(2)
                .setSelectedItem(HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH);
            return null;
        });
        assertEquals(HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH, stage.getHydraulicConditionType());
        assertTrue(meshButton.isEnabled());
        onEdt(() -> {
            mainFrame.getUndoManager().undo();
            mainFrame.updateAll();
            return null;
        });
        assertFalse(meshButton.isEnabled());
    }

    @Test
    void reinforcementIsDisabledAndEnabledAgainInTheStage() throws Exception {
        CompiledReinforcement nail = ProjectUtils.getProject().getCompiledReinforcements().get(0);
        assertTrue(stage.isReinforcementEnabled(nail.getSignature()));
        click("N1");
        assertFalse(stage.isReinforcementEnabled(nail.getSignature()));
        onEdt(() -> {
            mainFrame.getUndoManager().undo();
            mainFrame.updateAll();
            return null;
        });
        assertTrue(stage.isReinforcementEnabled(nail.getSignature()));
        assertTrue(onEdt(() -> TestDialogs.components(panel, JCheckBox.class).stream()
            .filter(box -> "N1".equals(box.getText())).findFirst().orElseThrow().isSelected()));
    }

    @Test
    void profilePointsAreEditedUndoneAndTheDiagramCopiedToTheClipboard() throws Exception {
        click(Resource.getLabel("ajouter_profil_pression"));
        InterstitialPressureProfile profile = stage.getInterstitialPressureProfiles().get(0);
        click(Resource.getLabel("bouton_ajouter_tip"));
        click(Resource.getLabel("bouton_ajouter_tip"));
        // le tableau des points (l'autre, celui du diagramme, n'est pas modifiable)
        JTable points = onEdt(() -> TestDialogs.components(panel, JTable.class).stream()
            .filter(table -> table.isCellEditable(0, 1)).findFirst().orElseThrow());
        onEdt(() -> {
            // comme une saisie dans le tableau : X puis Y des deux points
            points.setValueAt(2.0, 0, 1);
            points.setValueAt(8.0, 0, 2);
            points.setValueAt(25.0, 1, 1);
            points.setValueAt(2.0, 1, 2);
            return null;
        });
        assertEquals(25, profile.getInterstitialPressureRangePoints().get(1).getX());
        click(Resource.getLabel("exporter_presse_papiers"));
        TestDialogs.closeMessage();
        String copied = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        assertTrue(copied.startsWith(Resource.getLabel("numero") + "\t"), copied);
        assertTrue(copied.lines().count() > 3, copied);
        onEdt(() -> {
            for (int i = 0; i < 4; i++) {
                mainFrame.getUndoManager().undo();
            }
            mainFrame.updateAll();
            return null;
        });
        assertEquals(2, profile.getInterstitialPressureRangePoints().size());
        assertEquals(0, profile.getInterstitialPressureRangePoints().get(1).getX());
    }
}
