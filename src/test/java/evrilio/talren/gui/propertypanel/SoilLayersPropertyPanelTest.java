/*
 * Drives the soil layer panel of the SLOPE test project through its Swing components on the event
 * thread, then checks the layer assignments in both the project and its current stage. It also
 * checks that a single undo step restores them. Each test gets a fresh project and the group
 * node's panel from openPanel.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tree.GroupNode;

/**
 * Volet des couches de sol, sur le talus des tests : la couche d'un polygone changée dans le tableau des polygones (dans
 * le projet et dans sa phase) puis remise ; une couche ajoutée, et une couche supprimée dont la suppression défaite la
 * rend aux polygones qui l'avaient.
 */
@ExtendWith(TestMainFrame.class)
class SoilLayersPropertyPanelTest {

    /**
     * The panel comes from the selected group node and is the soil layer panel that both tests
     * drive.
     */
    private SoilLayersPropertyPanel panel;
    private Project project;
    /**
     * fill and clay are the first two layers of SLOPE. They are read before any edit so that later
     * assertions compare against the same layer objects.
     */
    private SoilLayer fill;
    private SoilLayer clay;

    @BeforeEach
    void openPanel() throws Exception {
        project = TestMainFrame.newProject(ScriptedProject.SLOPE);
        panel = TestMainFrame.selectNode(GroupNode.class);
        fill = project.getSoilLayers().get(0);
        clay = project.getSoilLayers().get(1);
    }

    @Test
    void polygonSoilLayerChosenInTheTableThenUndone() throws Exception {
        Polygon top = ScriptedProject.polygonAt(project, 5, 8);
        Stage stage = project.getCurrentStage();
        onEdt(() -> {
            JTable table = TestDialogs.components(panel, JTable.class).get(0);
            // Column 1 of the polygon table holds the layer, and the row is the polygon's index in
            // the project's polygon list as returned by indexOf2. Writing to the model takes the
            // same path as a cell edit.
            table.getModel().setValueAt(clay, project.getPolygons().indexOf2(top), 1);
            return null;
        });
        assertEquals(clay, project.getAffectedSoilLayerForPolygon(top));
        // The change has to reach the stage as well as the project, so both are checked.
        assertEquals(clay, stage.getAffectedSoilLayerForPolygon(top));
        // One undo step is enough to give the polygon back its fill layer in both places.
        TestMainFrame.undo(1);
        assertEquals(fill, project.getAffectedSoilLayerForPolygon(top));
        assertEquals(fill, stage.getAffectedSoilLayerForPolygon(top));
    }

    @Test
    void soilLayerAddedAndADeletedOneGivenBackToItsPolygons() throws Exception {
        TestDialogs.click(panel, Resource.getLabel("ajouter_couche_tip"));
        // SLOPE starts with two layers, so the added layer is the third and is named with the
        // layer label followed by "3".
        assertEquals(3, project.getSoilLayerCount());
        assertEquals(Resource.getLabel("couche") + " 3", project.getSoilLayers().get(2).getName());

        // The polygon at (15, 2) is the one that holds clay, since the undo below gives clay back
        // to it.
        Polygon middle = ScriptedProject.polygonAt(project, 15, 2);
        onEdt(() -> {
            // Index 1 of the layer list is clay, and the delete button removes the selected layer.
            TestDialogs.components(panel, JList.class).get(0).setSelectedIndex(1);
            return null;
        });
        TestDialogs.click(panel, Resource.getLabel("supprimer_couche_tip"));
        assertEquals(2, project.getSoilLayerCount());
        assertNull(project.getAffectedSoilLayerForPolygon(middle));
        assertNull(project.getCurrentStage().getAffectedSoilLayerForPolygon(middle));
        // un polygone sans couche n'est pas une couche disparue à oublier : rien ne change ensuite
        project.resetModified();
        project.synchronizeSoilLayers();
        assertFalse(project.isModified());
        TestMainFrame.undo(1);
        // The undo puts clay back at index 1 of the layer list and assigns it again to the polygon
        // in both project and stage.
        assertEquals(clay, project.getSoilLayers().get(1));
        assertEquals(clay, project.getAffectedSoilLayerForPolygon(middle));
        assertEquals(clay, project.getCurrentStage().getAffectedSoilLayerForPolygon(middle));
    }
}
