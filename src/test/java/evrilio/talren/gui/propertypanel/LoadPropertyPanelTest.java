package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JTree;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Volet des surcharges, sur le talus des tests : une surcharge répartie ajoutée, son premier point saisi, puis la
 * saisie et l'ajout défaits.
 */
class LoadPropertyPanelTest {

    private MainFrame mainFrame;

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            mainFrame.closeProject(true);
            return null;
        });
    }

    private void undo() throws Exception {
        onEdt(() -> {
            mainFrame.getUndoManager().undo();
            return null;
        });
    }

    @Test
    void distributedLoadAddedEditedAndUndone() throws Exception {
        mainFrame = TestMainFrame.get();
        onEdt(() -> {
            mainFrame.newProject();
            ExecutionContext context = new ExecutionContext(ProjectUtils.getProject());
            for (String line : ScriptedProject.SLOPE) {
                InstructionParser.parse(line).execute(context);
            }
            mainFrame.updateAll();
            return null;
        });
        Thread.sleep(500); // la fenêtre finit de montrer le nouveau projet
        LoadPropertyPanel panel = onEdt(() -> {
            JTree tree = TestDialogs.components(mainFrame.getStagingPanel(), JTree.class).get(0);
            for (int row = 0; row < tree.getRowCount(); row++) {
                if (tree.getPathForRow(row).getLastPathComponent() instanceof LoadNode) {
                    tree.setSelectionRow(row);
                }
            }
            return (LoadPropertyPanel) mainFrame.getPropertyPanel();
        });
        Project project = ProjectUtils.getProject();
        TestDialogs.clickLater(panel, Resource.getLabel("ajouter_charge_repartie_tip"));
        onEdt(() -> null);
        RealDistributedLoad load = (RealDistributedLoad) project.getLoads().get(0);
        assertFalse(load.isPoint1XEntered());

        // X du point 1, premier champ réel de la surcharge choisie
        onEdt(() -> {
            DoubleField field = TestDialogs.components(panel, DoubleField.class).get(0);
            field.setText("2");
            field.postActionEvent();
            return null;
        });
        assertEquals(2, load.getPoint1X());
        assertTrue(load.isPoint1XEntered());
        undo();
        assertEquals(0, load.getPoint1X());
        undo();
        assertEquals(0, project.getLoadCount());
    }
}
