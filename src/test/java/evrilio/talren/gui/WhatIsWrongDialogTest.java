package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.NailFamily;
import evrilio.talren.gui.undo.ConcreteNailAdditionEdit;

/**
 * Test du contrôle du modèle : la fenêtre des contrôles en échec montre les erreurs du projet et suit ses
 * modifications.
 */
class WhatIsWrongDialogTest {

    @TempDir
    Path folder;

    @AfterEach
    void closeProject() throws Exception {
        onEdt(() -> {
            WhatIsWrongDialog.disposeWhatIsWrongDialog();
            MainFrame.getMainFrame().closeProject(true);
            return null;
        });
    }

    /** Les lignes montrées par la fenêtre des contrôles, qui reste ouverte. */
    static List<String> shownControls() {
        for (Window window : Window.getWindows()) {
            if (window instanceof WhatIsWrongDialog && window.isVisible()) {
                JList<?> list = find((Container) window);
                List<String> lines = new ArrayList<>();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    lines.add(list.getModel().getElementAt(i).toString());
                }
                return lines;
            }
        }
        throw new AssertionError("No model check window");
    }

    private static JList<?> find(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JList) {
                return (JList<?>) component;
            }
            if (component instanceof Container && find((Container) component) != null) {
                return find((Container) component);
            }
        }
        return null;
    }

    /** Le contrôle du modèle comme le menu le lance ; rend les lignes de la fenêtre, refermée ensuite. */
    static List<String> modelCheck(MainFrame mainFrame) {
        mainFrame.controlGeometry();
        WhatIsWrongDialog.showWhatIsWrongDialog();
        List<String> lines = shownControls();
        WhatIsWrongDialog.disposeWhatIsWrongDialog();
        return lines;
    }

    static boolean isError(String line) {
        return line.startsWith("<html><b>" + Resource.getLabel("erreur") + "</b>");
    }

    @Test
    void modelCheckShowsTheErrorsAndFollowsTheProject() throws Exception {
        MainFrame mainFrame = TestMainFrame.get();
        onEdt(() -> {
            MainFrameTest.newSavedProject(mainFrame, folder.resolve("controle.t6p").toFile());
            assertTrue(modelCheck(mainFrame).stream().noneMatch(WhatIsWrongDialogTest::isError));

            // nouvelle famille de clous, comme le panneau des renforcements l'ajoute : longueur nulle
            NailFamily family = new NailFamily();
            family.getNameOperator().setSchema("Clou %n");
            mainFrame.getUndoManager().addEdit(new ConcreteNailAdditionEdit(family).doo());
            mainFrame.controlGeometry();
            WhatIsWrongDialog.showWhatIsWrongDialog();
            List<String> lines = shownControls();
            assertTrue(lines.stream().anyMatch(line -> isError(line) && line.contains("Clou")), lines.toString());

            // la fenêtre suit le projet
            mainFrame.getUndoManager().undo();
            mainFrame.updateAll();
            assertTrue(shownControls().stream().noneMatch(WhatIsWrongDialogTest::isError), shownControls().toString());
            return null;
        });
    }
}
