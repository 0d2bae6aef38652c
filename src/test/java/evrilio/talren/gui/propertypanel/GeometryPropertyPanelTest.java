/*
 * Drives the geometry property panel through its own text fields, combo boxes, tables and buttons,
 * then checks the resulting project. One test builds a slope from an empty project by adding
 * points and segments, has a crossing segment refused, then moves and deletes a point and undoes
 * both. Another imports points and then segments from text files, where one segment names an
 * unknown point. A third deletes a segment on the test slope and checks that undo restores each
 * polygon's soil layer at project and stage level. Every test opens the panel first, since the
 * helpers act on the panel it stores.
 */
package evrilio.talren.gui.propertypanel;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.Resource;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.gui.TestDialogs;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.wizard.ImportWorker;
import evrilio.talren.gui.wizard.TXTImportWizard;

/**
 * Volet de la géométrie : un talus construit point par point et segment par segment depuis un nouveau projet, un
 * segment qui en coupe un autre refusé, un point déplacé et un point supprimé puis rétablis ; l'import des points
 * puis des segments d'un fichier texte, qui rapporte le point inconnu d'une ligne ; la suppression d'un segment défaite,
 * qui rend aux polygones leurs couches.
 */
@ExtendWith(TestMainFrame.class)
class GeometryPropertyPanelTest {

    /**
     * Holds the text files written for the import test.
     */
    @TempDir
    Path folder;

    /**
     * Set by openPanel. addPoint and addSegment act on it, so each test must call openPanel before
     * them.
     */
    private GeometryPropertyPanel panel;

    /** Nouveau projet (rempli par un script), volet de la géométrie choisi dans l'arbre. */
    private void openPanel(final String... lines) throws Exception {
        TestMainFrame.newProject(lines);
        panel = TestMainFrame.selectNode(GeometryNode.class);
    }

    /**
     * Fills the first three text fields of the panel with name, X and Y on the event thread, then
     * presses the add button. It relies on those fields coming first in component order.
     */
    private void addPoint(final String name, final double x, final double y) throws Exception {
        onEdt(() -> {
            List<JTextField> fields = TestDialogs.components(panel, JTextField.class);
            fields.get(0).setText(name);
            fields.get(1).setText(String.valueOf(x));
            fields.get(2).setText(String.valueOf(y));
            return null;
        });
        TestDialogs.click(panel, Resource.getLabel("bouton_ajouter_tip"));
    }

    /**
     * Looks both points up by name in the current project and selects them in the first two combo
     * boxes, then presses the add-segment button.
     */
    private void addSegment(final String point1, final String point2) throws Exception {
        onEdt(() -> {
            List<JComboBox> comboBoxes = TestDialogs.components(panel, JComboBox.class);
            comboBoxes.get(0).setSelectedItem(ScriptedProject.point(ProjectUtils.getProject(), point1));
            comboBoxes.get(1).setSelectedItem(ScriptedProject.point(ProjectUtils.getProject(), point2));
            return null;
        });
        TestDialogs.click(panel, Resource.getLabel("ajouter_segment_tip"));
    }

    /**
     * Joins the two endpoint names of each segment with spaces, for example "AB BC". An empty list
     * gives an empty string.
     */
    private static String names(final Iterable<? extends Segment> segments) {
        StringBuilder names = new StringBuilder();
        segments.forEach(segment -> names.append(segment.getPoint1().getName()).append(segment.getPoint2().getName()).append(' '));
        return names.toString().trim();
    }

    @Test
    void slopeBuiltPointByPointThenEditedAndUndone() throws Exception {
        // No script lines, so the project starts without points or segments.
        openPanel();
        String[] points = {"A 0 10", "B 10 10", "C 18 4", "D 30 4", "E 0 4", "F 0 0", "G 30 0"};
        for (String point : points) {
            String[] values = point.split(" ");
            addPoint(values[0], Double.parseDouble(values[1]), Double.parseDouble(values[2]));
        }
        // Each string names a segment by its two one-letter endpoints.
        for (String segment : new String[] {"AB", "BC", "CD", "CE", "EA", "EF", "FG", "GD"}) {
            addSegment(segment.substring(0, 1), segment.substring(1));
        }
        Project project = ProjectUtils.getProject();
        assertEquals(7, project.getPointCount());
        assertEquals("AB BC CD CE EA EF FG GD", names(project.getSegments()));
        assertEquals(3, project.getPolygonCount(), "fill ABCE, clay ECDGF and the substratum below FG");
        // The largest X comes from D and G, both at 30.
        assertEquals(30, project.getXMax());

        // A-D coupe BC : refusé, avec le message du refus
        addSegment("A", "D");
        // Dismisses the refusal message and compares its text. The segment count stays at 8.
        assertEquals(new SegmentIntersectsAnotherMessage("A", "D").getMessage(), TestDialogs.closeMessage());
        assertEquals(8, project.getSegmentCount());

        // B déplacé dans le tableau, puis remis
        Point b = ScriptedProject.point(project, "B");
        // The first table of the panel lists the points.
        JTable pointTable = onEdt(() -> TestDialogs.components(panel, JTable.class).get(0));
        onEdt(() -> {
            // Row 1 is B, the second point added, and column 1 is its X. Moving B from 10 to 12
            // keeps all three polygons.
            pointTable.getModel().setValueAt(12.0, 1, 1);
            return null;
        });
        assertEquals(12, b.getX());
        assertEquals(3, project.getPolygonCount());
        TestMainFrame.undo(1);
        assertEquals(10, b.getX());

        // E supprimé avec CE, EA et EF : ABCE et ECDGF ne font plus qu'un polygone ; défait, tout revient à sa place
        onEdt(() -> {
            // Row 4 is E, in the order A B C D E F G.
            pointTable.changeSelection(4, 0, false, false);
            return null;
        });
        // Deleting E also removes CE, EA and EF, the three segments that end at E.
        TestDialogs.click(panel, Resource.getLabel("bouton_supprimer_tip"));
        assertEquals("AB BC CD FG GD", names(project.getSegments()));
        assertEquals(2, project.getPolygonCount(), "ABCDGF and the substratum");
        TestMainFrame.undo(1);
        // The undo puts E back at its place in the point order, not at the end.
        assertEquals("A B C D E F G", String.join(" ", project.getPoints().stream().map(Point::getName).toList()));
        assertEquals("AB BC CD CE EA EF FG GD", names(project.getSegments()));
        assertEquals(3, project.getPolygonCount());
    }

    @Test
    void segmentImportReportsTheUnknownPointOfALine() throws Exception {
        openPanel();
        // The point file has tabs and a header line. The segment file has semicolons and a line
        // number first, and its third line names the unknown point Z.
        File pointFile = Files.writeString(folder.resolve("points.txt"), "Nom\tX\tY\nA\t0\t10\nB\t10\t10\nC\t10\t0\n").toFile();
        File segmentFile = Files.writeString(folder.resolve("segments.txt"), "1;A;B\n2;B;C\n3;C;Z\n4;C;A\n").toFile();
        importFile(new PointImportWorker(), pointFile);
        assertEquals(3, ProjectUtils.getProject().getPointCount());
        importFile(new SegmentImportWorker(), segmentFile);
        assertEquals(new UnknownPointMessage("Z").getMessage(), TestDialogs.closeMessage().trim());
        // The line with Z is skipped and the next line is still read, so C;A gives CA.
        assertEquals("AB BC CA", names(ProjectUtils.getProject().getSegments()));
        TestMainFrame.undo(1);
        // One undo removes all three imported segments.
        assertEquals(0, ProjectUtils.getProject().getSegmentCount(), "the import is one edit");
    }

    /** Importe un fichier texte par l'assistant, comme le menu d'import du volet. */
    private static void importFile(final ImportWorker<?> worker, final File file) throws Exception {
        // The wizard is created later on the event thread, so the test thread can wait for the
        // dialog and press its import button.
        SwingUtilities.invokeLater(() -> new TXTImportWizard<>(worker, file));
        TXTImportWizard<?> wizard = TestDialogs.waitForDialog(TXTImportWizard.class);
        TestDialogs.click(wizard, Resource.getLabel("importer_bouton"));
    }

    @Test
    void segmentDeletionUndoneGivesThePolygonsBackTheirSoilLayers() throws Exception {
        // The test slope, whose first two soil layers are the fill and the clay.
        openPanel(ScriptedProject.SLOPE);
        Project project = ProjectUtils.getProject();
        SoilLayer fill = project.getSoilLayers().get(0);
        SoilLayer clay = project.getSoilLayers().get(1);
        // The second table of the panel lists the segments.
        JTable segmentTable = onEdt(() -> TestDialogs.components(panel, JTable.class).get(1));
        onEdt(() -> {
            // Selects the row of segment CE, whose deletion merges the top and middle polygons.
            segmentTable.changeSelection(project.getSegments().indexOf2(ScriptedProject.segment(project, "CE")), 0, false, false);
            return null;
        });
        TestDialogs.click(panel, Resource.getLabel("supprimer_segment_tip"));
        assertEquals(2, project.getPolygonCount());
        TestMainFrame.undo(1);
        assertEquals(3, project.getPolygonCount());
        // Points inside the top polygon, the middle polygon and the polygon below the slope. The
        // lowest one has no soil layer assigned.
        Polygon top = ScriptedProject.polygonAt(project, 5, 8);
        Polygon middle = ScriptedProject.polygonAt(project, 15, 2);
        assertEquals(fill, project.getAffectedSoilLayerForPolygon(top));
        assertEquals(clay, project.getAffectedSoilLayerForPolygon(middle));
        assertEquals(fill, project.getCurrentStage().getAffectedSoilLayerForPolygon(top));
        assertEquals(clay, project.getCurrentStage().getAffectedSoilLayerForPolygon(middle));
        assertTrue(project.getCurrentStage().isPolygonEnabled(top));
        assertNull(project.getAffectedSoilLayerForPolygon(ScriptedProject.polygonAt(project, 15, -2)));
    }
}
