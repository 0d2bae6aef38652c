/*
 * Drives the shared main frame's drawing panel on the Swing event thread through onEdt, each time
 * on a fresh project built from the scripted slope. The tests map model points to pixels with the
 * panel's affine transform, paint into off-screen images, and sample single pixels: painted soil
 * must not be white and empty air must be. One test clicks with the point A tool and undoes the
 * click, and one saves a project and loads its thumbnail asynchronously. After each test the
 * selection tool is selected again, so a tool chosen by one test does not carry over into the
 * next.
 */
package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Point;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.tool.CompleteSelectionTool;
import evrilio.talren.gui.tool.PointAModificationTool;

/**
 * Tests du panneau dessin : passage du modèle à l'écran et retour au travers d'un zoom, accord du dessin rendu avec
 * ces transformations (panneau et animation de l'écoulement), édition d'un outil et son annulation, vignette du
 * projet enregistré. Le projet est le talus de {@link ScriptedProject#SLOPE} (sol jusqu'à y = 4 au-delà de x = 20).
 */
@ExtendWith(TestMainFrame.class)
class GraphicalPanelTest {

    /**
     * Opaque white in ARGB, with all four bytes at FF, is the background colour that the pixel
     * checks compare against.
     */
    private static final int WHITE = 0xFFFFFFFF;

    @TempDir
    Path folder;

    private MainFrame mainFrame;

    @BeforeEach
    void openMainFrame() {
        mainFrame = MainFrame.getMainFrame();
    }

    /**
     * Runs after every test, so a test that switches to the point A tool leaves the frame in its
     * default tool.
     */
    @AfterEach
    void selectionTool() throws Exception {
        onEdt(() -> {
            mainFrame.getToolPanel().setSelectedTool(CompleteSelectionTool.class);
            return null;
        });
    }

    /** Le talus dans un panneau dessin de 400 x 300 pixels. */
    private JComponent newSlopeInPanel() throws Exception {
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        JComponent paintPanel = mainFrame.getGraphicalPanel().getPaintPanelAsJComponent();
        // Setting the size by hand gives the panel fixed pixel dimensions to paint into, because
        // the test never shows it on screen.
        paintPanel.setSize(400, 300);
        return paintPanel;
    }

    /** La couleur du pixel où une transformation du dessin met un point réel. */
    private static int colourAt(BufferedImage image, AffineTransform drawingTransform, double x, double y) {
        // The drawing transforms take the model point with its y negated, so a real height of 2
        // goes in as -2; the x and y of the result are then cut to whole pixels by the casts
        // below.
        Point2D pixel = drawingTransform.transform(new Point2D.Double(x, -y), null);
        // getRGB fails on coordinates outside the image, so an off-image point is reported here
        // with its model coordinates instead.
        assertTrue(pixel.getX() >= 0 && pixel.getX() < image.getWidth() && pixel.getY() >= 0 && pixel.getY() < image.getHeight(), x + " " + y);
        return image.getRGB((int) pixel.getX(), (int) pixel.getY());
    }

    @Test
    void zoomKeepsThePointUnderTheMouseAndTheDrawingMatchesTheTransform() throws Exception {
        onEdt(() -> {
            JComponent paintPanel = newSlopeInPanel();
            GraphicalPanel graphicalPanel = mainFrame.getGraphicalPanel();
            BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB);
            paintPanel.paint(image.createGraphics()); // zoom global
            // The mouse position is taken from the transform as it stands after the first paint,
            // at the pixel where the model point (17, 2) lies.
            Point2D mouse = graphicalPanel.getAffineTransform().transform(new Point2D.Double(17, -2), null);
            // A factor of 1.5 around that pixel, which getRealPoint must still map back to (17, 2)
            // within 1e-9.
            graphicalPanel.scale(1.5, mouse);

            Point2D real = graphicalPanel.getRealPoint(mouse);
            assertEquals(17, real.getX(), 1e-9);
            assertEquals(2, real.getY(), 1e-9);
            // A second point, away from the zoom centre, checks the full round trip from model to
            // pixel and back under the new transform.
            Point2D pixel = graphicalPanel.getAffineTransform().transform(new Point2D.Double(22, -7), null);
            real = graphicalPanel.getRealPoint(pixel);
            assertEquals(22, real.getX(), 1e-9);
            assertEquals(7, real.getY(), 1e-9);

            Graphics2D g2d = image.createGraphics();
            paintPanel.paint(g2d);
            g2d.dispose();
            assertNotEquals(WHITE, colourAt(image, graphicalPanel.getAffineTransform(), 17, 2)); // argile
            assertEquals(WHITE, colourAt(image, graphicalPanel.getAffineTransform(), 22, 7)); // air
            return null;
        });
    }

    @Test
    void waterParticlesAreDrawnWhereTheRendererDrawsTheProject() throws Exception {
        onEdt(() -> {
            newSlopeInPanel();
            Project project = ProjectUtils.getProject();
            BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB_PRE);
            // Builds the same kind of fitted transform for a 300 x 200 image from the project's
            // graphical bounds, and the Renderer then paints the project with it.
            AffineTransform affineTransform = GraphicalPanel.calculateAffineTransform(300, 200, project.getGraphicalBounds(null), true);
            Graphics2D g2d = image.createGraphics();
            new Renderer().setGraphics2D(g2d).setWidth(300).setHeight(200).setAffineTransform(affineTransform).setProject(project).render();
            g2d.dispose();
            // la transformation des particules de WaterParticleAnimator
            AffineTransform particles = new AffineTransform(affineTransform);
            // translate is concatenated after the existing transform, so these offsets are in
            // model units and are scaled along with the drawing.
            particles.translate(300 / 2d + 6.75 / affineTransform.getScaleX(), 200 / 2d + 6.75 / affineTransform.getScaleY());
            assertNotEquals(WHITE, colourAt(image, particles, 17, 2));
            assertEquals(WHITE, colourAt(image, particles, 22, 7));
            return null;
        });
    }

    @Test
    void pointAToolClickSetsPointAOfTheStageAndUndoRestoresIt() throws Exception {
        onEdt(() -> {
            JComponent paintPanel = newSlopeInPanel();
            Project project = ProjectUtils.getProject();
            Stage stage = project.getCurrentStage();
            Point before = stage.getPointA();
            Point b = ScriptedProject.point(project, "B");
            assertNotSame(b, before);
            mainFrame.getToolPanel().setSelectedTool(PointAModificationTool.class);

            Point2D pixel = mainFrame.getGraphicalPanel().getAffineTransform().transform(new Point2D.Double(b.getX(), -b.getY()), null);
            // A single left-button click with no modifiers, at the pixel of point B rounded to the
            // nearest integer, sent straight to the panel without a real mouse.
            paintPanel.dispatchEvent(new MouseEvent(paintPanel, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, (int) Math.round(pixel.getX()),
                    (int) Math.round(pixel.getY()), 1, false, MouseEvent.BUTTON1));
            // assertSame demands that the stage holds B itself, not a copy at the same position.
            assertSame(b, stage.getPointA());

            // One undo step must bring back the exact Point object that was there before the
            // click.
            mainFrame.getUndoManager().undo();
            assertSame(before, stage.getPointA());
            return null;
        });
    }

    @Test
    void savedProjectCarriesAThumbnailThatTheFileChooserShows() throws Exception {
        File file = folder.resolve("talus.t6p").toFile();
        TestMainFrame.newProject(ScriptedProject.SLOPE);
        TestMainFrame.saveAs(file);
        CompletableFuture<Image> thumbnail = new CompletableFuture<>();
        // The thumbnail arrives through a callback, which completes the future; get below waits at
        // most 30 seconds and throws if the callback never runs.
        new TalrenInterface().getAsynchronousThumbnail(file, thumbnail::complete);
        BufferedImage image = (BufferedImage) thumbnail.get(30, TimeUnit.SECONDS);
        assertEquals(250, image.getWidth());
        assertEquals(200, image.getHeight());
        // le talus est dessiné : plus du quart de la vignette n'est pas du blanc du fond
        int drawn = 0;
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // ORing with 0xFF000000 forces full alpha, so only the red, green and blue bytes
                // decide whether a pixel counts as background.
                drawn += (image.getRGB(x, y) | 0xFF000000) != WHITE ? 1 : 0;
            }
        }
        // For 250 x 200 pixels the bound is 12500, so at least 12501 pixels must differ from
        // white.
        assertTrue(drawn > image.getWidth() * image.getHeight() / 4, drawn + " drawn pixels");
    }
}
