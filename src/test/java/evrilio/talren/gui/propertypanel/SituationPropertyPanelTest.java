package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.InstructionParser;

/**
 * Volet d'une situation à surface polygonale, sur le talus des tests : des points ajoutés à la surface (à la fin, puis
 * au milieu du segment qui suit le point choisi), un point supprimé, et la suppression défaite.
 */
class SituationPropertyPanelTest {

    private MainFrame mainFrame;

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            mainFrame.closeProject(true);
            return null;
        });
    }

    @Test
    void polygonalSurfacePointsAddedDeletedAndTheDeletionUndone() throws Exception {
        mainFrame = TestMainFrame.get();
        Situation situation = onEdt(() -> {
            mainFrame.newProject();
            ExecutionContext context = new ExecutionContext(ProjectUtils.getProject());
            for (String line : ScriptedProject.SLOPE) {
                InstructionParser.parse(line).execute(context);
            }
            Situation current = ProjectUtils.getProject().getCurrentStage().getCurrentSituation();
            current.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
            mainFrame.updateAll();
            return current;
        });
        Thread.sleep(500); // la fenêtre finit de montrer le nouveau projet
        SituationPropertyPanel panel = onEdt(() -> {
            mainFrame.getStagingPanel().setSelectedSituation(situation, true);
            return (SituationPropertyPanel) mainFrame.getPropertyPanel();
        });
        JTable table = onEdt(() -> TestDialogs.components(panel, JTable.class).get(0));
        for (int i = 0; i < 2; i++) {
            TestDialogs.clickLater(panel, Resource.getLabel("bouton_ajouter_tip"));
            onEdt(() -> null);
        }
        assertEquals("(0.0;0.0) (1.0;0.0)", points(situation));
        onEdt(() -> {
            table.setValueAt(10.0, 1, 1);
            table.setValueAt(4.0, 1, 2);
            table.changeSelection(0, 1, false, false);
            return null;
        });
        TestDialogs.clickLater(panel, Resource.getLabel("bouton_ajouter_tip"));
        onEdt(() -> null);
        assertEquals("(0.0;0.0) (5.0;2.0) (10.0;4.0)", points(situation));

        onEdt(() -> {
            table.changeSelection(0, 1, false, false);
            return null;
        });
        TestDialogs.clickLater(panel, Resource.getLabel("bouton_supprimer_tip"));
        onEdt(() -> null);
        assertEquals("(5.0;2.0) (10.0;4.0)", points(situation));
        onEdt(() -> {
            mainFrame.getUndoManager().undo();
            return null;
        });
        assertEquals("(0.0;0.0) (5.0;2.0) (10.0;4.0)", points(situation));
    }

    private static String points(final Situation situation) {
        return situation.getPolygonalSurfacePoints().stream().map(point -> "(" + point.getX() + ";" + point.getY() + ")")
                .collect(Collectors.joining(" "));
    }
}
