package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;

/**
 * Test du contrôle du modèle : la fenêtre des contrôles en échec montre les erreurs du projet et suit ses
 * modifications.
 */
@ExtendWith(TestMainFrame.class)
class WhatIsWrongDialogTest {

    /**
     * A model check window may be left open, as the test below leaves it. It is closed after each
     * test so it does not reach the next one.
     */
    @AfterEach
    void closeModelCheck() throws Exception {
        onEdt(() -> {
            WhatIsWrongDialog.disposeWhatIsWrongDialog();
            return null;
        });
    }

    /** Les lignes montrées par la fenêtre des contrôles, qui reste ouverte. */
    static List<String> shownControls() {
        for (Window window : Window.getWindows()) {
            // The first visible model check window is read. Its first JList holds the lines.
            if (window instanceof WhatIsWrongDialog && window.isVisible()) {
                JList<?> list = TestDialogs.components((Container) window, JList.class).get(0);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    lines.add(list.getModel().getElementAt(i).toString());
                }
                return lines;
            }
        }
        throw new AssertionError("No model check window");
    }

    /** Le contrôle du modèle comme le menu le lance ; rend les lignes de la fenêtre, refermée ensuite. */
    static List<String> modelCheck(MainFrame mainFrame) {
        // The geometry check runs first; the window then shows the controls it left in failure.
        mainFrame.controlGeometry();
        WhatIsWrongDialog.showWhatIsWrongDialog();
        List<String> lines = shownControls();
        WhatIsWrongDialog.disposeWhatIsWrongDialog();
        return lines;
    }

    static boolean isError(String line) {
        // Error lines start with the localized error label in bold HTML. Other lines, such as
        // warnings, do not match.
        return line.startsWith("<html><b>" + Resource.getLabel("erreur") + "</b>");
    }

    @Test
    void modelCheckShowsTheErrorsAndFollowsTheProject() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        onEdt(() -> {
            assertTrue(modelCheck(mainFrame).stream().noneMatch(WhatIsWrongDialogTest::isError));

            // nouvelle famille de clous, comme le panneau des renforcements l'ajoute : longueur nulle
            NailFamily family = new NailFamily();
            family.getNameOperator().setSchema("Clou %n");
            // The addition goes through the undo manager so that the undo below removes it. doo()
            // performs the edit and hands it to addEdit.
            mainFrame.getUndoManager().addEdit(new ConcreteNailAdditionEdit(family).doo());
            mainFrame.controlGeometry();
            WhatIsWrongDialog.showWhatIsWrongDialog();
            List<String> lines = shownControls();
            assertTrue(lines.stream().anyMatch(line -> isError(line) && line.contains("Clou")), lines.toString());

            // la fenêtre suit le projet
            mainFrame.getUndoManager().undo();
            // The window left open follows the undo without a new geometry check.
            assertTrue(shownControls().stream().noneMatch(WhatIsWrongDialogTest::isError), shownControls().toString());
            return null;
        });
    }
}
