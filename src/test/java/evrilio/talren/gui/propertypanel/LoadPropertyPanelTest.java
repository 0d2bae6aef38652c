/*
 * Checks that adding a distributed load on the test slope and typing its first point X are
 * recorded as two separate undoable edits. The load is added with the panel's button, then X = 2
 * is typed into the panel's first DoubleField. One undo restores X to 0, and a second undo removes
 * the load.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealDistributedLoad;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.undo.component.DoubleField;

/**
 * Volet des surcharges, sur le talus des tests : une surcharge répartie ajoutée, son premier point saisi, puis la
 * saisie et l'ajout défaits.
 */
@ExtendWith(TestMainFrame.class)
class LoadPropertyPanelTest {

    @Test
    void distributedLoadAddedEditedAndUndone() throws Exception {
        Project project = TestMainFrame.newProject(ScriptedProject.SLOPE);
        LoadPropertyPanel panel = TestMainFrame.selectNode(LoadNode.class);
        TestDialogs.click(panel, Resource.getLabel("ajouter_charge_repartie_tip"));
        // The new load is the only load, so it sits at index 0.
        RealDistributedLoad load = (RealDistributedLoad) project.getLoads().get(0);
        assertFalse(load.isPoint1XEntered());

        // X du point 1, premier champ réel de la surcharge choisie
        TestDialogs.type(onEdt(() -> TestDialogs.components(panel, DoubleField.class).get(0)), "2");
        assertEquals(2, load.getPoint1X());
        assertTrue(load.isPoint1XEntered());
        // The first undo reverts only the typed value. The load is still there until the second
        // undo.
        TestMainFrame.undo(1);
        assertEquals(0, load.getPoint1X());
        TestMainFrame.undo(1);
        assertEquals(0, project.getLoadCount());
    }
}
