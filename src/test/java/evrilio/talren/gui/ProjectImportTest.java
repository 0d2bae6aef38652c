package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.Sequence;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;

/**
 * Test de l'import d'un projet d'un autre format par l'ouverture de la fenêtre principale : le petit talus de deux
 * couches de chaque forme (src/test/resources/evrilio/talren/file), puis un fichier mal formé.
 */
@ExtendWith(TestMainFrame.class)
class ProjectImportTest {

    private static File data(String name) throws Exception {
        // The resource is turned into a URI so the file path does not depend on how the URL
        // encodes it.
        return new File(ProjectImportTest.class.getResource("/evrilio/talren/file/" + name).toURI());
    }

    /** La couleur dessinée en un point réel du projet, le dessin fait dans 400 x 300 pixels. */
    private static int colourAt(MainFrame mainFrame, double x, double y) {
        JComponent paintPanel = mainFrame.getGraphicalPanel().getPaintPanelAsJComponent();
        // A fixed 400 x 300 size makes the fitted transform, and so the pixel looked up, the same
        // on every run. The update with zoom refits the drawing to that size.
        paintPanel.setSize(400, 300);
        mainFrame.updateAll(UpdateType.ALL_WITH_ZOOM);
        BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        paintPanel.paint(g2d);
        g2d.dispose();
        // The transform is applied to (x, -y): project y points up while image y points down.
        Point2D pixel = mainFrame.getGraphicalPanel().getAffineTransform().transform(new Point2D.Double(x, -y), null);
        // The cast truncates toward zero. A point drawn outside 400 x 300 makes getRGB throw.
        return image.getRGB((int) pixel.getX(), (int) pixel.getY());
    }

    @Test
    void eachFormatOpensAsANewDrawnProjectThatPassesTheModelCheck() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        for (String name : List.of("slope.prj", "slope.tal", "slope.plx", "slope.p2d", "slope.p2dx", "slope.dxf")) {
            File file = data(name);
            onEdt(() -> {
                Sequence<OpeningMessage> messages = mainFrame.openProject(file, true);
                // au plus l'avertissement des entités DXF laissées de côté
                assertTrue(messages.stream().allMatch(message -> message.getMessageType() == JOptionPane.WARNING_MESSAGE),
                        () -> name + " " + messages.stream().map(OpeningMessage::getMessage).toList());
                Project project = ProjectUtils.getProject();
                // An imported project has no file, so it opens as a new project.
                assertNull(project.getFile(), name);
                // (20, 1) lies in the soil of the small slope, and (35, 9) lies in the air above
                // it.
                assertNotEquals(Color.WHITE.getRGB(), colourAt(mainFrame, 20, 1), name); // sol
                assertEquals(Color.WHITE.getRGB(), colourAt(mainFrame, 35, 9), name); // air
                assertTrue(WhatIsWrongDialogTest.modelCheck(mainFrame).stream().noneMatch(WhatIsWrongDialogTest::isError), name);
                // The project is closed so that each format opens into an empty window.
                mainFrame.closeProject(true);
                return null;
            });
        }

        // un fichier mal formé : un message d'erreur qui désigne sa ligne, aucun projet
        Sequence<OpeningMessage> messages = onEdt(() -> mainFrame.openProject(data("bad.prj"), true));
        assertEquals(JOptionPane.ERROR_MESSAGE, messages.getFirst().getMessageType());
        assertTrue(messages.getFirst().getMessage().contains("line 3"));
        assertTrue(ProjectUtils.getProject().isNull());
    }
}
