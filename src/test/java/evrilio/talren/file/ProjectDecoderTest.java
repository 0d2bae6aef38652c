/*
 * These tests run each import decoder on a small file of the same two-layer slope and check the
 * resulting project or stage. The decoders are PRJ, the three Plaxis formats, DXF and the
 * pore-pressure mesh. The decoding happens in the constructors, so a malformed file makes the
 * constructor throw a DecoderException. A mesh that fails to import leaves the stage's hydraulic
 * conditions as they were.
 */
package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.AtomicDouble;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.Project;
import evrilio.talren.business.RealNail;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.propertypanel.PlaxisStageNode;
import evrilio.talren.gui.TestMainFrame;
import evrilio.talren.gui.task.InterstitialPressureMeshImportingTask;

/**
 * Tests des décodeurs des fichiers importés : un petit fichier de chaque forme (talus de deux couches de
 * src/test/resources/evrilio/talren/file), puis des fichiers mal formés.
 */
@ExtendWith(TestMainFrame.class)
class ProjectDecoderTest {

    @TempDir
    Path folder;

    /**
     * Resolves a resource name relative to this class's package, where the sample files sit.
     */
    static File data(String name) throws Exception {
        return new File(ProjectDecoderTest.class.getResource(name).toURI());
    }

    /** Importe un maillage de pressions dans une phase, comme la tâche d'import le fait. */
    private static void decodeMesh(File file, Stage stage) throws DecoderException {
        // The constructor alone does the decoding, so a malformed mesh throws here and no further
        // call is needed.
        new MeshDecoder(file, stage, null, new AtomicDouble(0), new DefaultWhiteboard(new evrilio.common.task.List()), new AtomicBoolean());
    }

    /** La couche affectée au polygone qui contient un point. */
    private static String soilAt(Project project, double x, double y) {
        // Returns the layer of the first polygon whose area contains the point, and fails the test
        // with the coordinates if no polygon does.
        for (Polygon polygon : project.getPolygons()) {
            if (polygon.getPolygonArea().contains(x, y)) {
                return project.getAffectedSoilLayerForPolygon(polygon).getName();
            }
        }
        throw new AssertionError("No polygon at " + x + ", " + y);
    }

    @Test
    void talrenTextFileGivesGeometrySoilsLoadsNailsWaterAndSituations() throws Exception {
        Project project = new PRJDecoder(data("slope.prj")).getProject();

        // The project is read from slope.prj, yet it is not attached to any file after import.
        assertNull(project.getFile());
        assertEquals("Talus en deux couches", project.getCalculationTitle());
        // contour et limite des couches, découpés là où ils se croisent
        assertEquals(8, project.getPoints().size());
        assertEquals(9, project.getSegments().size());
        assertEquals("Limon", soilAt(project, 10, 5));
        assertEquals("Marne", soilAt(project, 20, 1));
        assertEquals(1, project.getLoadCount());
        RealNail nail = project.getReinforcements(RealNail.class).getFirst();
        // The expected value is 23 minus the horizontal projection of 8 at 10°, 23 - 8 × 0.9848 ≈
        // 15.12.
        assertEquals(23 - 8 * Math.cos(Math.toRadians(10)), nail.getTailPoint().getX(), 1e-9);
        assertEquals("Unitaire", project.getDefaultSafetyFactorSet().getName());

        Stage stage = project.getStages().getFirst();
        assertEquals(HydraulicConditionType.GROUNDWATER, stage.getHydraulicConditionType());
        // Groundwater points keep their order from the file: heights 6 then 3.
        assertEquals(List.of(6.0, 3.0), stage.getGroundwaterPoints().stream().map(point -> point.getY()).toList());
        assertEquals(CalculationMethod.BISHOP, stage.getSituations().getFirst().getCalculationMethod());
        // A stage read from the file selects the project's default safety factor set.
        assertEquals(project.getDefaultSafetyFactorSet(), stage.getSelectedSafetyFactorSet());
    }

    @Test
    void plaxisDataAreConvertedThenGiveSoilsWaterAndPhases() throws Exception {
        // The three Plaxis formats must give the same soils, permeability, phases and water.
        for (Project project : List.of(new PLXDecoder(data("slope.plx")).getProject(), new P2DDecoder(data("slope.p2d")).getProject(),
                new P2DXDecoder(data("slope.p2dx")).getProject())) {
            assertEquals("Limon", soilAt(project, 10, 5));
            assertEquals("Marne", soilAt(project, 20, 1));
            // The value is compared exactly, so the permeability must come through without
            // rounding.
            assertEquals(1e-8, project.getSoilLayers().getLast().getYPermeability());
            assertEquals(List.of("Phase initiale", "Excavation"), project.getStages().stream().map(Stage::getName).toList());
            assertEquals(HydraulicConditionType.GROUNDWATER, project.getStages().getLast().getHydraulicConditionType());
        }
    }

    @Test
    void dxfLinesAndPolylinesBecomeTheGeometryAndOtherEntitiesAreReported() throws Exception {
        DXFDecoder decoder = new DXFDecoder(data("slope.dxf"));

        assertEquals(8, decoder.getProject().getPoints().size());
        // Substratum polygons are left out of the count, which leaves one polygon for each of the
        // two layers.
        assertEquals(2, decoder.getProject().getPolygons().stream().filter(polygon -> !polygon.isSubstratumPolygon()).count());
        // Entities that cannot become geometry are reported in a single opening message that
        // counts them by type, for example TEXT=1.
        assertEquals(1, decoder.getOpeningMessages().size());
        assertTrue(decoder.getOpeningMessages().getFirst().getMessage().contains("TEXT=1"));
    }

    @Test
    void plaxisPorePressureMeshOfAPhaseGivesNodesHeadsAndIsovalueBounds() throws Exception {
        Stage stage = new PRJDecoder(data("slope.prj")).getProject().getStages().getFirst();
        // dernière étape (4) de la phase « Excavation » du projet Plaxis AE, comme PlaxisDialog la fait importer
        InterstitialPressureMeshImportingTask task = new InterstitialPressureMeshImportingTask(stage, data("slope.p2dx"),
                new PlaxisStageNode("Excavation", 4));
        // The task needs a whiteboard before it runs.
        task.setWhiteboard(new DefaultWhiteboard(new evrilio.common.task.List()));
        // run is called directly, so the import completes on the test thread before the
        // assertions.
        task.run();
        // The task reports failure through isOnError, so without this check a failed import would
        // only show up in the counts below.
        assertFalse(task.isOnError());

        assertEquals(8, stage.getMeshNodeCount());
        assertEquals(7, stage.getMeshTriangleCount());
        assertEquals(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH, stage.getHydraulicConditionType());
        for (MeshNode node : stage.getMeshNodes()) {
            // nappe de (0, 6) à (40, 3)
            assertEquals(6 - 3 * node.getX() / 40, node.getPotential(), 1e-9);
        }
        assertEquals(0, stage.getIsovalueMin());
        assertEquals(60, stage.getIsovalueMax());
        assertTrue(stage.isIsovalueVisible());
    }

    @Test
    void malformedFilesAreRefusedWithTheirPlace() throws Exception {
        // un fichier Talren 97 n'est pas un .prj de Talren 4 (bad.prj : voir ProjectImportTest)
        assertThrows(DecoderException.class, () -> new PRJDecoder(data("slope.tal")));

        File polyline = folder.resolve("open.dxf").toFile();
        // A POLYLINE with a single VERTEX and no SEQEND before ENDSEC.
        Files.writeString(polyline.toPath(), "0\nSECTION\n2\nENTITIES\n0\nPOLYLINE\n0\nVERTEX\n10\n0\n20\n0\n0\nENDSEC\n0\nEOF\n");
        assertThrows(DecoderException.class, () -> new DXFDecoder(polyline));

        File plaxis = folder.resolve("bad.plx").toFile();
        Files.writeString(plaxis.toPath(), "point 1 0 0\nline 1 9\n");
        assertThrows(DecoderException.class, () -> new PLXDecoder(plaxis));

        Stage stage = new PRJDecoder(data("slope.prj")).getProject().getStages().getFirst();
        File mesh = folder.resolve("data.001").toFile();
        // The triangle uses node 3, which the file does not define.
        Files.writeString(mesh.toPath(), "node 1 0 0 10\nnode 2 1 0 10\ntriangle 1 2 3\n");
        assertThrows(DecoderException.class, () -> decodeMesh(mesh, stage));
        // After the failure the stage is still on groundwater and holds no mesh nodes.
        assertEquals(HydraulicConditionType.GROUNDWATER, stage.getHydraulicConditionType());
        assertEquals(0, stage.getMeshNodeCount());
    }
}
