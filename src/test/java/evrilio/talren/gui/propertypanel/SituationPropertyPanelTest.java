/*
 * Edits the point list of a polygonal failure surface through the situation panel's table and
 * buttons. With no row selected, each add appends a point: first (0;0), then (1;0). With a row
 * selected, the new point goes in the middle of the segment that follows it. Deleting the selected
 * point and undoing the deletion restores the full list.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.stream.Collectors;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.FailureSurfaceType;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;

/**
 * Volet d'une situation à surface polygonale, sur le talus des tests : des points ajoutés à la surface (à la fin, puis
 * au milieu du segment qui suit le point choisi), un point supprimé, et la suppression défaite.
 */
@ExtendWith(TestMainFrame.class)
class SituationPropertyPanelTest {

    @Test
    void polygonalSurfacePointsAddedDeletedAndTheDeletionUndone() throws Exception {
        Situation situation = TestMainFrame.newProject(ScriptedProject.SLOPE).getCurrentStage().getCurrentSituation();
        SituationPropertyPanel panel = onEdt(() -> {
            // Switching to a polygonal surface and selecting the situation on the event thread
            // makes the main frame show a SituationPropertyPanel.
            situation.setFailureSurfaceType(FailureSurfaceType.POLYGONAL_SURFACE);
            MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(situation, true);
            return (SituationPropertyPanel) MainFrame.getMainFrame().getPropertyPanel();
        });
        JTable table = onEdt(() -> TestDialogs.components(panel, JTable.class).get(0));
        for (int i = 0; i < 2; i++) {
            TestDialogs.click(panel, Resource.getLabel("bouton_ajouter_tip"));
        }
        assertEquals("(0.0;0.0) (1.0;0.0)", points(situation));
        onEdt(() -> {
            // Row 1, columns 1 and 2, are X and Y of the second point, which moves to (10;4).
            table.setValueAt(10.0, 1, 1);
            table.setValueAt(4.0, 1, 2);
            table.changeSelection(0, 1, false, false);
            return null;
        });
        // Point 0 is selected, so the new point goes halfway between (0;0) and (10;4), at (5;2).
        TestDialogs.click(panel, Resource.getLabel("bouton_ajouter_tip"));
        assertEquals("(0.0;0.0) (5.0;2.0) (10.0;4.0)", points(situation));

        onEdt(() -> {
            table.changeSelection(0, 1, false, false);
            return null;
        });
        TestDialogs.click(panel, Resource.getLabel("bouton_supprimer_tip"));
        assertEquals("(5.0;2.0) (10.0;4.0)", points(situation));
        TestMainFrame.undo(1);
        assertEquals("(0.0;0.0) (5.0;2.0) (10.0;4.0)", points(situation));
    }

    /**
     * Writes each point as "(x;y)", with X and Y as Java prints doubles, separated by spaces.
     */
    private static String points(final Situation situation) {
        return situation.getPolygonalSurfacePoints().stream().map(point -> "(" + point.getX() + ";" + point.getY() + ")")
                .collect(Collectors.joining(" "));
    }
}
