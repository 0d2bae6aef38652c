package evrilio.talren.gui.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;
import evrilio.talren.business.ActionCharacter;
import evrilio.talren.business.DefaultWallSoilInfo;
import evrilio.talren.business.EarthPressureType;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.StandardWall;
import evrilio.talren.business.Wall;
import evrilio.talren.business.WallAction;
import evrilio.talren.business.WallCombination;
import evrilio.talren.business.WallStabilityCalculationType;
import evrilio.talren.business.WallType;
import evrilio.talren.business.result.CombinationResult1;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.file.MURDecoder;
import evrilio.talren.file.POUDecoder;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.Renderer;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.painter.WallPainter;

/**
 * Poussée sur un mur et combinaisons, derrière le contrôle de licence (le mode de démonstration refuse les projets de
 * mur à l'ouverture et les calculs) : le noyau piloté par fichiers calcule le diagramme que la tâche de rapatriement
 * range dans le mur, puis les combinaisons des coefficients de la situation sur ce diagramme.
 */
@ExtendWith(TestMainFrame.class)
class WallEarthPressureResultRepatriationTaskTest {

    /**
     * Mur poids BCDL (2 m de large, 5 m de haut, en béton) sur un sol de fondation, retenant à l'amont un remblai de
     * 5 m (de A à B) ; à l'aval, 1 m de sol (de E à F).
     */
    private static final String[] WALL = {
        "point A 0 5", "point B 10 5", "point C 10 0", "point D 12 0", "point E 12 1", "point L 12 5", "point F 25 1", "point K 25 0",
        "point G 25 -4", "point H 0 -4", "point I 0 0",
        "segment AB A B", "segment BL B L", "segment LE L E", "segment EF E F", "segment FK F K", "segment KG K G", "segment GH G H",
        "segment HI H I", "segment IA I A", "segment IC I C", "segment CD C D", "segment DK D K", "segment BC B C", "segment DE D E",
        "layer Remblai 18 0 30", "layer Sol 20 5 28", "layer Beton 24 0 0",
        "zone Remblai 5 2", "zone Sol 12 -2", "zone Sol 20 0.5", "zone Beton 11 2", "stage Phase1", "situation Mur bishop"};

    @TempDir
    Path folder;

    /** Le projet de mur, tel que relu d'un fichier (seule voie vers un calcul de mur), sa situation de calcul externe. */
    private static Situation wallProject(String... lines) throws Exception {
        Project project = ScriptedProject.build(lines);
        SmartElement wallElement = new DefaultSmartElement("wall");
        wallElement.setAttribute2("name", "Mur1");
        wallElement.setAttribute2("wallType", WallType.GRAVITY_WALL);
        wallElement.setAttribute2("x", 10.);
        wallElement.setAttribute2("y", 0.);
        wallElement.setAttribute2("veil_height", 5.);
        wallElement.setAttribute2("total_base_width", 2.);
        Wall wall = XMLUtils.importFromXML(StandardWall.class, wallElement, new DefaultReferenceContainer());
        project.addWall(wall);
        project.getStage(0).setWallEnabled(wall, true);
        project.setStabilityCalculationType(StabilityCalculationType.WALL_CALCULATION);
        SmartElement element = project.exportToXML("project");
        element.getChild2("stage").getChild2("situation").setAttribute2("wallStabilityCalculationType",
            WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION);
        return reread(element);
    }

    /** La situation du projet relu d'un élément XML. */
    private static Situation reread(SmartElement element) throws Exception {
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("file", new File("mur.t6p"));
        Project project = XMLUtils.importFromXML(StandardProject.class, element, references);
        ProjectUtils.setProject(project);
        return project.getStage(0).getSituation(0);
    }

    /** Poussée d'une action (null pour les terres seules) : noyau, lecture du .pou, tâche de rapatriement. */
    private ReadOnlyWallEarthPressureDiagram activeDiagram(Situation situation, ReadOnlyWallAction action) throws Exception {
        ScriptedProject.calculateByFiles(situation, folder,
            EarthPressureType.ACTIVE_EARTH_PRESSURE.name() + " " + situation.getWallActions().indexOf2(action) + " false");
        new POUDecoder(situation).decode();
        WallEarthPressureResultRepatriationTask task = new WallEarthPressureResultRepatriationTask(situation,
            EarthPressureType.ACTIVE_EARTH_PRESSURE, action);
        List board = new List();
        task.setWhiteboard(new DefaultWhiteboard(board));
        task.run();
        assertFalse(task.isOnError(), board.getContents().toString());
        return situation.getWallActiveEarthPressureDiagramForAction(action);
    }

    @Test
    void activePressureOfTheKernelFillsTheWallDiagramGrowingWithDepth() throws Exception {
        ReadOnlyWallEarthPressureDiagram diagram = activeDiagram(wallProject(WALL), null);
        // tronçons de 0,5 m le long du dos du mur, du haut vers le bas ; poussée inclinée de δ = 2/3 φ vers le bas
        assertEquals(10, diagram.getLegCount());
        for (int i = 0; i < diagram.getLegCount(); i++) {
            assertEquals(5 - 0.5 * i, diagram.getTopPoint(i).getY(), 1e-9);
            assertEquals(10, diagram.getBottomPoint(i).getX(), 1e-9);
            assertEquals(-20, diagram.getInclination(i), 1e-6);
            assertTrue(diagram.getBottomQ(i) > diagram.getTopQ(i));
        }
        // Coulomb, φ = 30°, δ = 20° : Ka = 0,297 ; 18 kN/m³ sur 5 m
        assertEquals(0.297 * 18 * 5, diagram.getBottomQ(9), 0.1);
    }

    /**
     * Le projet dessiné par le rendu du panneau dessin (500 x 300 pixels) : nombre de pixels de la couleur de la poussée
     * et plus grande abscisse de ces pixels.
     */
    private static int[] activePressurePixels(Project project, AffineTransform transform) {
        BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        new Renderer().setGraphics2D(g2d).setWidth(500).setHeight(300).setAffineTransform(transform).setProject(project).render();
        g2d.dispose();
        int[] pixels = {0, -1};
        for (int x = 0; x < 500; x++) {
            for (int y = 0; y < 300; y++) {
                if (image.getRGB(x, y) == WallPainter.ACTIVE_EARTH_PRESSURE_COLOR.getRGB()) {
                    pixels[0]++;
                    pixels[1] = x;
                }
            }
        }
        return pixels;
    }

    @Test
    void activeDiagramIsDrawnAgainstTheBackOfTheWall() throws Exception {
        Situation situation = wallProject(WALL);
        Project project = ProjectUtils.getProject();
        project.setCurrentStage(situation.getStage());
        situation.getStage().setCurrentSituation(situation);
        AffineTransform transform = GraphicalPanel.calculateAffineTransform(500, 300, project.getGraphicalBounds(null), true);
        assertEquals(0, activePressurePixels(project, transform)[0]);

        activeDiagram(situation, null);
        int[] pixels = activePressurePixels(project, transform);
        // les flèches, de l'amont vers le dos du mur (x = 10)
        AffineTransform drawing = new AffineTransform(transform);
        drawing.translate(250 + 6.75 / transform.getScaleX(), 150 + 6.75 / transform.getScaleY());
        double back = drawing.transform(new Point2D.Double(10, 0), null).getX();
        assertTrue(pixels[0] > 100, pixels[0] + " pixels");
        assertTrue(pixels[1] <= back + 3 && pixels[1] > back - 10, pixels[1] + " " + back);
    }

    @Test
    void soilTopAngleIsSmallAndSignedForAGentleSlope() throws Exception {
        // remblai qui descend en s'éloignant du mur (A abaissé), sol aval qui monte (F relevé)
        Situation situation = wallProject(Stream.of(WALL).map(line -> line.equals("point A 0 5") ? "point A 0 4.5"
            : line.equals("point F 25 1") ? "point F 25 1.5" : line).toArray(String[]::new));
        Project project = ProjectUtils.getProject();
        assertEquals(-Math.toDegrees(Math.atan(0.05)), new DefaultWallSoilInfo(project.getWalls().getFirst(), project,
            situation.getStage(), EarthPressureType.ACTIVE_EARTH_PRESSURE).getSoilTopAngle(), 1e-9);
        assertEquals(Math.toDegrees(Math.atan(0.5 / 13)), new DefaultWallSoilInfo(project.getWalls().getFirst(), project,
            situation.getStage(), EarthPressureType.PASSIVE_EARTH_PRESSURE).getSoilTopAngle(), 1e-9);
    }

    @Test
    void combinationsOfTheStoredCoefficientsWeighTheDiagramsOfTheSoilAndOfAnAction() throws Exception {
        Situation situation = wallProject(Stream.concat(Stream.of(WALL), Stream.of("distributed_load Q 4 5 10 9 5 10")).toArray(String[]::new));
        WallAction load = situation.getWallActions().getFirst();
        situation.setWallLocalActionCoefficient(WallCombination.Gamma.P, ActionCharacter.UNFAVORABLE, 1.5);
        load.setCoefficient(ActionCharacter.UNFAVORABLE, 1.6);
        // coefficients gardés dans le fichier
        situation = reread(ProjectUtils.getProject().exportToXML("project"));
        load = situation.getWallActions().getFirst();
        assertEquals(1.5, situation.getWallLocalActionCoefficient(WallCombination.Gamma.P, ActionCharacter.UNFAVORABLE));
        assertEquals(1.6, load.getCoefficient(ActionCharacter.UNFAVORABLE));

        activeDiagram(situation, null);
        assertTrue(activeDiagram(situation, load).getLegCount() > 0);
        ScriptedProject.calculateByFiles(situation, folder, null);
        new MURDecoder(situation).decode();

        // ELU défavorable, ELU favorable, ELS caractéristique
        assertEquals(3, situation.getWallCombinations().size());
        WallCombination unfavorable = situation.getWallCombinations().getFirst();
        assertEquals(1.5, unfavorable.getGammaP());
        assertEquals(1.6, unfavorable.getWallCombinationActionTermForWallAction(load).getGamma());
        StabilityResultManager results = situation.getStabilityResultManager();
        assertEquals(240, results.getWmVk(), 1e-6);
        assertTrue(results.getPaHk() > 0);
        double actionHk = results.getFarLoadTorsors().getFirst().getHk();
        assertTrue(actionHk > 0);
        CombinationResult1 result = results.getCombinationResults().getFirst();
        assertEquals(unfavorable, result.getCombination());
        assertEquals(1.5 * results.getPaHk() + 1.6 * actionHk, result.getHd(), 1e-6);

        // un coefficient changé périme les combinaisons
        situation.setWallLocalActionCoefficient(WallCombination.Gamma.P, ActionCharacter.UNFAVORABLE, 1.35);
        assertTrue(situation.getWallCombinations().isEmpty());
    }
}
