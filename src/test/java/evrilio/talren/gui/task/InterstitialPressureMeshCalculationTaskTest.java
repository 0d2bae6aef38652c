/*
 * Checks that the interstitial pressure mesh task meshes a stage and fills its nodes with seepage
 * heads and pressures that agree with the slope's water table. The test opens a two-layer slope
 * file through the main frame on the event thread and switches its first stage to mesh pressures.
 * It then runs the task directly on the test thread and checks the triangle count, the isovalue
 * flag and each mesh node. Last, it compiles the isovalue zones that drawing the stage needs.
 */
package evrilio.talren.gui.task;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import evrilio.common.ProgressMonitor;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.TestMainFrame;

/**
 * Test du maillage de pressions interstitielles d'une phase et de son calcul d'écoulement, par le mailleur et le
 * solveur d'écoulement (mesher.exe et TalEcoul.exe, trouvés dans le PATH).
 */
@ExtendWith(TestMainFrame.class)
class InterstitialPressureMeshCalculationTaskTest {

    /**
     * Runs after each test, so a leftover solver input file cannot reach the next run; File.delete
     * only returns false when the file is absent.
     */
    @AfterEach
    void deleteSolverInput() {
        // le fichier d'entrée du solveur, écrit dans le dossier de travail
        new File("inputMesh.txt").delete();
    }

    @Test
    void twoLayerStageGetsAMeshWithPressuresFromTheSeepageHeads() throws Exception {
        MainFrame mainFrame = MainFrame.getMainFrame();
        // talus de deux couches, nappe de (0, 6) à (40, 3)
        File file = new File(getClass().getResource("/evrilio/talren/file/slope.prj").toURI());
        // Opening the project touches Swing state, so it runs on the event thread; the collection
        // openProject returns must be empty for the open to count as clean.
        Project project = onEdt(() -> {
            assertTrue(mainFrame.openProject(file, true).isEmpty());
            return ProjectUtils.getProject();
        });
        Stage stage = project.getStages().getFirst();
        // onEdt wants a value-returning callable, hence the null return after changing the
        // hydraulic condition type.
        onEdt(() -> {
            stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
            return null;
        });

        // Calling run() executes the task synchronously on the test thread, so its results can be
        // read right after.
        InterstitialPressureMeshCalculationTask task = new InterstitialPressureMeshCalculationTask(stage, 2.0);
        List messages = new List();
        task.setWhiteboard(new DefaultWhiteboard(messages));
        task.run();

        assertFalse(task.isOnError(), messages.getContents().toString());
        // The triangle count is put in the failure message, so a too-coarse or empty mesh shows
        // its size.
        assertTrue(stage.getMeshTriangleCount() > 100, stage.getMeshTriangleCount() + " " + messages.getContents());
        assertTrue(stage.isIsovalueVisible(), messages.getContents().toString());
        double waterUnitWeight = project.getWaterVolumicWeight();
        int below = 0;
        for (MeshNode node : stage.getMeshNodes()) {
            // Elevation of the straight water table at this node's x, from (0, 6) to (40, 3); for
            // example, x = 20 gives 6 - 1.5 = 4.5.
            double table = 6 - 3 * node.getX() / 40;
            // écoulement permanent : les charges restent entre celles imposées aux bords
            assertTrue(node.getPotential() > 3 - 1e-6 && node.getPotential() < 6 + 1e-6, node.getX() + ", " + node.getY());
            // Pressure is the water unit weight times head minus elevation; with a weight of 10, a
            // head of 5 at y = 2 gives 30.
            assertEquals(waterUnitWeight * (node.getPotential() - node.getY()), node.getPressure(), 0.01);
            // The 0.5 m margin leaves nodes close to the straight-line table out of the
            // positive-pressure check.
            if (node.getY() < table - 0.5) {
                below++;
                assertTrue(node.getPressure() > 0, node.getX() + ", " + node.getY());
            }
            // Nodes on the left edge below the table start carry the imposed head of 6; this needs
            // nodes lying exactly at x = 0.
            if (node.getX() == 0 && node.getY() < 6) {
                assertEquals(6, node.getPotential(), 1e-6);
            }
        }
        // Makes sure the positive-pressure check above really ran on a meaningful number of nodes.
        assertTrue(below > 10);

        // ses isovaleurs, comme le dessin de la phase les prépare
        stage.compileIsovalue(new ProgressMonitor(new AtomicBoolean()), new DefaultWhiteboard(messages));
        assertFalse(stage.getIsovalueZoneMap().getIsovalueZones().isEmpty());
    }
}
