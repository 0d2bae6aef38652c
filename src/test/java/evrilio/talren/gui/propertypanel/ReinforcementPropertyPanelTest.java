package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.undo.component.IntegerField;

/**
 * Volet des renforcements : conversion d'un clou en famille, dont les champs montrent et modifient la famille, et
 * export d'un clou vers la base de données de l'utilisateur, gardée dans son dossier personnel.
 */
@ExtendWith(TestMainFrame.class)
class ReinforcementPropertyPanelTest {

    private ReinforcementPropertyPanel panel;

    /** Nom du clou, propre à ce test : la base de l'utilisateur dure d'une exécution à l'autre. */
    private final String nailName = "N" + System.nanoTime();

    @BeforeEach
    void openPanel() throws Exception {
        TestMainFrame.newProject(ScriptedProject.slope("nail " + nailName + " 14 7 20 6 1.5 100"));
        panel = TestMainFrame.selectNode(ReinforcementNode.class);
    }

    /** Le renforcement des champs montrés dans l'onglet des clous. */
    private Object shownReinforcement() throws Exception {
        return onEdt(() -> {
            // Only the visible card of the card layout holds the fields currently shown.
            for (Component card : ((NailTabPanel) panel.getTabbedPane().getComponentAt(0)).getReinforcementFieldPanelCardLayout().getComponents()) {
                if (card.isVisible()) {
                    return ((ReinforcementFieldPanel<?>) card).getReinforcement();
                }
            }
            return null;
        });
    }

    @Test
    void nailConvertedToAFamilyShowsTheFamilyFieldsWhoseSizeIsEditedAndUndone() throws Exception {
        RealNail nail = (RealNail) ProjectUtils.getProject().getReinforcements().get(0);
        TestDialogs.click(panel, Resource.getLabel("transformer_famille"));
        // Conversion replaces the nail at index 0 with a family.
        NailFamily family = (NailFamily) ProjectUtils.getProject().getReinforcements().get(0);
        assertSame(family, shownReinforcement());
        // Hidden cards hold integer fields too, so the size field is the first one showing.
        IntegerField sizeField = onEdt(() -> TestDialogs.components(panel, IntegerField.class).stream()
            .filter(Component::isShowing).findFirst().orElseThrow());
        TestDialogs.type(sizeField, "4");
        assertEquals(4, family.getReinforcementCount());
        TestMainFrame.undo(1);
        // Undo brings the size back to 1, the family built from the single nail.
        assertEquals(1, family.getReinforcementCount());
        TestMainFrame.undo(1);
        // The second undo restores the same nail object, not a copy of it.
        assertSame(nail, ProjectUtils.getProject().getReinforcements().get(0));
        assertSame(nail, shownReinforcement());
    }

    @Test
    void nailExportedToTheDatabaseIsWrittenInTheUsersDatabaseFile() throws Exception {
        TestDialogs.click(panel, Resource.getLabel("renforcement_exporter_base_tip"));
        String database = Files.readString(ReinforcementDatabase.FILE.toPath());
        assertTrue(database.contains("name=\"" + nailName + "\""), database);
        // le clou montré est celui de la base : on le supprime de la base
        assertEquals(nailName, onEdt(() -> TestDialogs.components(panel, JTextField.class).stream()
            .filter(Component::isShowing).findFirst().orElseThrow().getText()));
        TestDialogs.click(panel, Resource.getLabel("renforcement_supprimer_base_tip"));
        // Removing the entry keeps the user's database file from keeping test nails.
        assertFalse(Files.readString(ReinforcementDatabase.FILE.toPath()).contains("name=\"" + nailName + "\""));
    }
}
