/*
 * Builds an interstitial-pressure mesh for a stage by chaining two external executables, and reads
 * the results back into the stage. run compiles the enabled soil polygons and the waterproof
 * screens into nodes and edges, writes them to a .poly file and runs the mesher. It then reads
 * back the mesher's nodes and triangles, turns each triangle into a six-node triangle and splits
 * the mesh along the waterproof screens. Next it writes the flow input as text and as binary, runs
 * the flow executable, and parses its result file into mesh nodes, mesh triangles and isovalue
 * bounds of the stage. Temporary files are named after a random serial. The open writer, stream,
 * reader and running process are kept in fields so that stop and the finally block in run can
 * release them.
 */
package evrilio.talren.gui.task;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.TopologyException;

import java.awt.Window;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.jfree.data.Range;

import evrilio.common.GUIFactory;
import evrilio.common.Linker;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.SecureArea;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.InterstitialPressureMeshIsovalueType;
import evrilio.talren.business.MeshNode;
import evrilio.talren.business.MeshTriangle;
import evrilio.talren.business.Point;
import evrilio.talren.business.Polygon;
import evrilio.talren.business.PolygonUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Segment;
import evrilio.talren.business.SegmentUtils;
import evrilio.talren.business.SoilLayer;
import evrilio.talren.business.Stage;
import evrilio.talren.business.StandardMeshNode;
import evrilio.talren.business.StandardMeshTriangle;
import evrilio.talren.business.WaterproofScreen;
import evrilio.talren.business.mesh.DefaultEdge;
import evrilio.talren.business.mesh.DuplicatedNode;
import evrilio.talren.business.mesh.Edge;
import evrilio.talren.business.mesh.IntermediateNode;
import evrilio.talren.business.mesh.MainNode;
import evrilio.talren.business.mesh.Node;
import evrilio.talren.business.mesh.PrimaryTriangle;
import evrilio.talren.business.mesh.SecondaryTriangle;
import evrilio.talren.business.mesh.Triangle;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.gui.GraphicalPanel;
import evrilio.talren.gui.MainFrame;

/**
 * This task generates a mesh on the soil of a stage in order to evaluate the interstitial pressures in the soil,
 * in case of using hydraulic conditions.
 */
public class InterstitialPressureMeshCalculationTask extends SimpleTask {

    private final Stage                  stage;
    private final ProgressMonitor        progressMonitor;
    /**
     * Target edge length; the mesher's maximum triangle area is derived from it.
     */
    private final double                 nominalEdgeSize;
    /**
     * Random prefix shared by this run's .poly, .1.node, .1.ele, .mcdo, .mcdobin and .TRes files.
     */
    private final long                   serial;
    /**
     * The open writer, stream and reader are held in fields so that the finally block in run can
     * close them after an exception or an early return. Each is set back to null once closed
     * normally.
     */
    private       BufferedWriter         bufferedWriter;
    private       DataOutputStream       dataOutputStream;
    private       BufferedReader         bufferedReader;
    /**
     * Set while an executable runs and null otherwise, so that stop can kill it.
     */
    private       Process                process;

    private static final Random                         RANDOM          = new Random();
    /**
     * Orders nodes by ascending Y; used to walk the left and right boundaries from bottom to top.
     */
    private static final Comparator<Node>               NODE_COMPARATOR = new Comparator<Node>() {
        @Override
        public int compare(final Node o1, final Node o2) {
            return Double.compare(o1.getY(), o2.getY());
        }
    };
    /**
     * Whiteboard keys of the two progress lines, one for pressures and one for flows.
     */
    private static final VariableText.Key               PRESSURE_MESH_KEY  = new VariableText.DefaultKey("pressureMesh");
    private static final VariableText.Key               FLOW_MESH_KEY   = new VariableText.DefaultKey("flowMesh");

    /**
     * Generates a new task.
     *
     * @param stage           the stage to consider for the soil meshing.
     * @param nominalEdgeSize the nominal size of the edges of triangles in the mesh.
     */
    public InterstitialPressureMeshCalculationTask(final Stage stage, final double nominalEdgeSize) {
        super(true);
        this.stage = stage;
        this.nominalEdgeSize = nominalEdgeSize;
        serial = RANDOM.nextLong();
        process = null;
        bufferedWriter = null;
        dataOutputStream = null;
        bufferedReader = null;
        // The monitor shares the stop flag of the task.
        progressMonitor = new ProgressMonitor(stopped);
    }

    @Override
    public void stop() {
        // Copied to a local because the task thread sets the field to null when the process ends.
        // Destroying the process and waiting for it makes the waitFor in run return.
        final Process theProcess = process;
        if (theProcess != null) {
            try {
                theProcess.destroyForcibly().waitFor();
            } catch (InterruptedException e) {
            }
        }
        super.stop();
    }

    @Override
    public void run() {
        try {
            // Start time for the duration reported at the end.
            final long startTime = System.currentTimeMillis();
            if (stopped.get()) {
                return;
            }
            // Deleting previous files
            deletePreviousFiles();
            if (stopped.get()) {
                return;
            }
            // Compiling geometry
            final SecureArea totalArea = new SecureArea();
            final Map<SoilLayer, SecureArea> compiledPolygons = new HashMap<>();
            final List2<Node> inputNodes = new SmartList();
            final List2<Edge> inputEdges = new SmartList();
            // The screens are taken once here for the mesher input; adaptMesh reads them again
            // from the stage.
            final WaterproofScreen[] waterproofScreens = stage.getWaterproofScreens().toArray(new WaterproofScreen[0]);
            compileGeometry(totalArea, compiledPolygons, inputNodes, inputEdges, waterproofScreens);
            if (stopped.get()) {
                return;
            }
            // Writing mesh input file
            final File inputFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".poly");
            writeMeshInputFile(inputNodes, inputEdges, totalArea, inputFile);
            if (stopped.get()) {
                return;
            }
            // Launching mesh calculation
            processMesh(inputFile);
            if (stopped.get()) {
                return;
            }
            // Deleting mesh input file
            //noinspection ResultOfMethodCallIgnored
            inputFile.delete();
            // Reading mesh
            final List2<Node> outputNodes = new NodeList();
            final List2<Triangle> outputTriangles = new SmartList();
            // The output nodes are kept in a NodeList, which also indexes them by coordinates.
            readMesh(outputNodes, outputTriangles);
            if (stopped.get()) {
                return;
            }
            // Adapting the mesh for flow calculation
            adaptMesh(outputNodes, outputTriangles);
            if (stopped.get()) {
                return;
            }
            // Writing flow calculation file
            final File mcdoFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".mcdo");
            final File mcdoBinaryFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".mcdobin");
            // The text file and the binary file carry the same data. The text file is named to the
            // flow executable, while the binary one is passed to readResults and deleted
            // afterwards.
            writeFlowInputFile(outputNodes, outputTriangles, compiledPolygons, mcdoFile, mcdoBinaryFile);
            if (stopped.get()) {
                return;
            }
            // Launching flow calculation
            processFlow(mcdoFile);
            if (stopped.get()) {
                return;
            }
            // Reading result
            final File resultFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".TRes");
            readResults(resultFile, outputNodes, outputTriangles, mcdoBinaryFile);
            // Deleting the binary kernel file
            //noinspection ResultOfMethodCallIgnored
            mcdoBinaryFile.delete();
            MainFrame.getMainFrame().getGraphicalPanel().getPaintPanelAsJComponent().repaint();
            progressMonitor.setPercentage(100.0);
            whiteboard.addContent(new Text("Fin de la génération d'un maillage de pressions interstitielles pour un pas nominal de " + nominalEdgeSize + " m", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text(stage.getMeshNodeCount() + " noeuds générés", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text(stage.getMeshTriangleCount() + " triangles générés", Styles.NORMAL_STYLE));
            whiteboard.addContent(new Text("Calcul effectué en " + (System.currentTimeMillis() - startTime) + " ms", Styles.NORMAL_STYLE));
        } catch (InterruptedException e) {
        } catch (Exception e) {
            // Other failures are shown and flag onError. An InterruptedException, as thrown by
            // waitFor when the thread is interrupted, ends the run quietly without onError.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        } finally {
            // Closes whatever an early return or an exception left open; close errors are ignored.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                }
            }
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        finished = true;
    }

    /**
     * Deletes every .mcdo and .TRes file in the temporary directory, not only those of this
     * serial. The message appears only when there is something to delete, and a null listing, when
     * the directory cannot be read, is skipped.
     */
    private void deletePreviousFiles() throws Exception {
        final File[] previousResultFiles = new File(AbstractResultManager.TMP_DIRECTORY_PATH).listFiles(new FileFilter() {
            @Override
            public boolean accept(final File pathname) {
                return pathname.isFile() && (pathname.getName().endsWith(".mcdo") || pathname.getName().endsWith(".TRes"));
            }
        });
        if (previousResultFiles != null) {
            if (previousResultFiles.length > 0) {
                whiteboard.addContent(new Text("Suppression de fichiers temporaires...", Styles.NORMAL_STYLE));
            }
            for (final File previousResultFile : previousResultFiles) {
                //noinspection ResultOfMethodCallIgnored
                previousResultFile.delete();
            }
        }
    }

    /**
     * The order matters: the groundwater points are added before the polygon outlines, so
     * compileSurfaces reuses them when a ring vertex has exactly the same coordinates.
     */
    private void compileGeometry(final SecureArea totalArea, final Map<SoilLayer, SecureArea> compiledPolygons, final List2<Node> inputNodes, final List2<Edge> inputEdges, final WaterproofScreen[] waterproofScreens) throws Exception {
        whiteboard.addContent(new Text("Compilation de la géométrie du talus...", Styles.NORMAL_STYLE));
        compilePolygons(totalArea, compiledPolygons);
        if (stopped.get()) {
            return;
        }
        addGroundwaterPoints(inputNodes);
        if (stopped.get()) {
            return;
        }
        compileSurfaces(compiledPolygons, inputNodes, inputEdges);
        if (stopped.get()) {
            return;
        }
        compileWaterproofScreens(waterproofScreens, inputNodes, inputEdges);
    }

    /**
     * Builds one area per soil layer from the enabled polygons that have a layer assigned in this
     * stage. Each polygon area is also added into totalArea.
     */
    private void compilePolygons(final SecureArea totalArea, final Map<SoilLayer, SecureArea> compiledPolygons) throws Exception {
        for (final Polygon polygon : ProjectUtils.getProject().getPolygons()) {
            if (stage.isPolygonEnabled(polygon)) {
                if (stopped.get()) {
                    return;
                }
                final SoilLayer soilLayer = stage.getAffectedSoilLayerForPolygon(polygon);
                if (soilLayer != null) {
                    final SecureArea polygonArea = polygon.getPolygonArea();
                    if (polygon.isSubstratumPolygon()) {
                        // Cropping the substratum at its bottom cotation
                        double minY = Double.MAX_VALUE;
                        // The substratum is cut below its bottom cotation by subtracting a
                        // rectangle. The rectangle spans the project width plus 1 on each side,
                        // from the lowest project point minus a quarter of the width up to the
                        // cotation. For x from 0 to 40, a lowest point at -5 and a cotation of
                        // -10, it runs from y = -15 to y = -10.
                        for (final Point point : ProjectUtils.getProject().getPoints()) {
                            if (point.getY() < minY) {
                                minY = point.getY();
                            }
                        }
                        minY -= (ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin()) / 4.0;
                        final double substratumBottomCotation = ProjectUtils.getProject().getSubstratumBottomCotation();
                        polygonArea.subtract(new SecureArea(new Rectangle2D.Double(ProjectUtils.getProject().getXMin() - 1.0, minY, ProjectUtils.getProject().getXMax() - ProjectUtils.getProject().getXMin() + 2.0, substratumBottomCotation - minY)));
                    }
                    // Polygons of the same layer are merged into the single area stored under that
                    // layer.
                    totalArea.add(polygonArea);
                    if (!compiledPolygons.containsKey(soilLayer)) {
                        compiledPolygons.put(soilLayer, polygonArea);
                    } else {
                        compiledPolygons.get(soilLayer).add(polygonArea);
                    }
                }
            }
        }
    }

    private void addGroundwaterPoints(final List2<Node> inputNodes) throws Exception {
        // The groundwater levels at xMin and xMax become the first two input nodes, so the mesh
        // has nodes at those heights on both side boundaries.
        inputNodes.add(new MainNode(ProjectUtils.getProject().getXMin(), stage.getXMinGroundwaterOrdinate()));
        inputNodes.add(new MainNode(ProjectUtils.getProject().getXMax(), stage.getXMaxGroundwaterOrdinate()));
    }

    private void compileSurfaces(final Map<SoilLayer, SecureArea> compiledPolygons, final List2<Node> inputNodes, final List2<Edge> inputEdges) throws Exception {
        for (final SecureArea area : compiledPolygons.values()) {
            if (stopped.get()) {
                return;
            }
            // Each ring of a layer area becomes a chain of edges between consecutive vertices. A
            // null result means the area could not be converted; it is only warned about and left
            // out of the mesh.
            final LinearRing[] linearRings = PolygonUtils.getLinearRingsFrom(area);
            if (linearRings == null) {
                whiteboard.addContent(new Text("Attention, une zone du sol n'a pas pu être intégrée au maillage", Styles.WARNING_STYLE));
            } else {
                for (final LinearRing linearRing : linearRings) {
                    for (int j = 1; j < linearRing.getNumPoints(); j++) {
                        if (stopped.get()) {
                            return;
                        }
                        // First point
                        Node node1 = null;
                        double x = linearRing.getCoordinateN(j - 1).x;
                        double y = linearRing.getCoordinateN(j - 1).y;
                        // Nodes are matched by exact coordinate equality with a linear search. A
                        // vertex shared by two layers, or one equal to a groundwater point,
                        // therefore yields a single node.
                        for (Node inputNode : inputNodes) {
                            if ((inputNode.getX() == x) && (inputNode.getY() == y)) {
                                node1 = inputNode;
                                break;
                            }
                        }
                        if (node1 == null) {
                            node1 = new MainNode(x, y);
                            inputNodes.add(node1);
                        }
                        // Second point
                        Node node2 = null;
                        x = linearRing.getCoordinateN(j).x;
                        y = linearRing.getCoordinateN(j).y;
                        for (Node inputNode : inputNodes) {
                            if ((inputNode.getX() == x) && (inputNode.getY() == y)) {
                                node2 = inputNode;
                                break;
                            }
                        }
                        if (node2 == null) {
                            node2 = new MainNode(x, y);
                            inputNodes.add(node2);
                        }
                        // Edge
                        boolean found = false;
                        // Edges are matched in either direction, so a border shared by two layers
                        // is written once.
                        for (Edge inputEdge : inputEdges) {
                            if ((inputEdge.getNode1().equals(node1) && inputEdge.getNode2().equals(node2)) ||
                                    (inputEdge.getNode1().equals(node2) && inputEdge.getNode2().equals(node1))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            inputEdges.add(new DefaultEdge(node1, node2));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each screen adds its two end points, reusing existing nodes at identical coordinates, and
     * one edge between them unless that edge already exists. This way the mesher keeps the screen
     * as a segment.
     */
    private void compileWaterproofScreens(final WaterproofScreen[] waterproofScreens, final List2<Node> inputNodes, final List2<Edge> inputEdges) throws Exception {
        for (final WaterproofScreen waterproofScreen : waterproofScreens) {
            if (stopped.get()) {
                return;
            }
            // First point
            Node node1 = null;
            double x = waterproofScreen.getPoint1X();
            double y = waterproofScreen.getPoint1Y();
            for (Node inputNode : inputNodes) {
                if (inputNode.getX() == x && inputNode.getY() == y) {
                    node1 = inputNode;
                    break;
                }
            }
            if (node1 == null) {
                node1 = new MainNode(x, y);
                inputNodes.add(node1);
            }
            // Second point
            Node node2 = null;
            x = waterproofScreen.getPoint2X();
            y = waterproofScreen.getPoint2Y();
            for (Node inputNode : inputNodes) {
                if (inputNode.getX() == x && inputNode.getY() == y) {
                    node2 = inputNode;
                    break;
                }
            }
            if (node2 == null) {
                node2 = new MainNode(x, y);
                inputNodes.add(node2);
            }
            // Edge
            boolean found = false;
            for (Edge inputEdge : inputEdges) {
                if ((inputEdge.getNode1().equals(node1) && inputEdge.getNode2().equals(node2)) ||
                        (inputEdge.getNode1().equals(node2) && inputEdge.getNode2().equals(node1))) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                inputEdges.add(new DefaultEdge(node1, node2));
            }
        }
    }

    private void writeMeshInputFile(final List2<Node> inputNodes, final List2<Edge> inputEdges, final SecureArea totalArea, final File inputFile) throws Exception {
        whiteboard.addContent(new Text("Constitution du fichier d'entrée pour le mailleur...", Styles.NORMAL_STYLE));
        if (inputFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            inputFile.delete();
        }
        if (stopped.get()) {
            return;
        }
        // Opened into the field so that run's finally can close it if a stop or an error
        // interrupts writing. The header written next holds the point count followed by the fixed
        // fields 2, 0 and 0. Points and segments are numbered from 1.
        bufferedWriter = new BufferedWriter(new FileWriter(inputFile));
        // The number of points
        bufferedWriter.write(inputNodes.size() + " " + 2 + " " + 0 + " " + 0);
        bufferedWriter.newLine();
        for (int i = 0; i < inputNodes.size(); i++) {
            bufferedWriter.write((i + 1) + " " + inputNodes.get(i).getX() + " " + inputNodes.get(i).getY());
            bufferedWriter.newLine();
        }
        // The number of segments
        bufferedWriter.write(inputEdges.size() + " " + 0);
        bufferedWriter.newLine();
        for (int i = 0; i < inputEdges.size(); i++) {
            if (stopped.get()) {
                return;
            }
            // Segment ends are written as 1-based positions in inputNodes, found through equals.
            int index1 = -1;
            for (int j = 0; j < inputNodes.size(); j++) {
                if (inputEdges.get(i).getNode1().equals(inputNodes.get(j))) {
                    index1 = j;
                    break;
                }
            }
            int index2 = -1;
            for (int j = 0; j < inputNodes.size(); j++) {
                if (inputEdges.get(i).getNode2().equals(inputNodes.get(j))) {
                    index2 = j;
                    break;
                }
            }
            bufferedWriter.write((i + 1) + " " + (index1 + 1) + " " + (index2 + 1));
            bufferedWriter.newLine();
        }
        // The holes
        final LinearRing[] linearRings = PolygonUtils.getLinearRingsFrom(totalArea);
        // With no rings the hole count is 0. Otherwise every ring after the first is taken as a
        // hole and marked by an interior point of a polygon built on it. A ring whose interior
        // point raises a TopologyException is left out, so the written count always matches the
        // points listed.
        if (linearRings == null) {
            bufferedWriter.write("0");
            bufferedWriter.newLine();
        } else {
            final List2<Coordinate> holeCoordinates = new SmartList();
            for (int i = 1; i < linearRings.length; i++) {
                if (stopped.get()) {
                    return;
                }
                try {
                    holeCoordinates.add(new org.locationtech.jts.geom.Polygon(linearRings[i], new LinearRing[0], ProjectUtils.GEOMETRY_FACTORY).getInteriorPoint().getCoordinate());
                } catch (TopologyException e) {
                }
            }
            bufferedWriter.write("" + holeCoordinates.size());
            bufferedWriter.newLine();
            if (!holeCoordinates.isEmpty()) {
                for (int i = 0; i < holeCoordinates.size(); i++) {
                    bufferedWriter.write((i + 1) + " " + holeCoordinates.get(i).x + " " + holeCoordinates.get(i).y);
                    bufferedWriter.newLine();
                }
            }
        }
        // Closed and cleared here so that the finally block does not close it again.
        bufferedWriter.close();
        bufferedWriter = null;
    }

    private void processMesh(final File inputFile) throws Exception {
        whiteboard.addContent(new Text("Lancement du mailleur...", Styles.NORMAL_STYLE));
        if (stopped.get()) {
            return;
        }
        // The maximum triangle area is half the square of the nominal edge, the area of a right
        // triangle with two legs of that length: an edge size of 2 gives "-pPq30a2.0". readMesh
        // expects the output next to the input, as serial.1.node and serial.1.ele.
        process = new ProcessBuilder("mesher.exe", "-pPq30a" + nominalEdgeSize * nominalEdgeSize / 2.0, inputFile.getAbsolutePath()).start();
        // Standard output is drained into the whiteboard on a separate thread, so the process does
        // not stall on a full pipe while waitFor blocks.
        new ProcessOutputBridge(process.getInputStream()).start();
        process.waitFor();
        // Cleared once the process has ended, so stop no longer targets it.
        process = null;
    }

    private void readMesh(final List2<Node> outputNodes, final List2<Triangle> outputTriangles) throws Exception {
        whiteboard.addContent(new Text("Lecture du maillage...", Styles.NORMAL_STYLE));
        final File nodeFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".1.node");
        if (nodeFile.exists()) {
            // Reading nodes
            bufferedReader = new BufferedReader(new FileReader(nodeFile));
            // The first line starts with the count, cut at its first space. Each following line
            // holds an index, then X and Y. The index is ignored because nodes are added in file
            // order.
            String line = bufferedReader.readLine().trim();
            final int nodeCount = Integer.parseInt(line.substring(0, line.indexOf(" ")));
            for (int i = 0; i < nodeCount; i++) {
                if (stopped.get()) {
                    return;
                }
                line = bufferedReader.readLine().trim();
                final String[] infos = line.split("\\s+");
                outputNodes.add(new MainNode(Double.parseDouble(infos[1]), Double.parseDouble(infos[2])));
            }
            bufferedReader.close();
            bufferedReader = null;
            //noinspection ResultOfMethodCallIgnored
            nodeFile.delete();
            // Reading triangles
            final File eleFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + serial + ".1.ele");
            // Triangles refer to nodes by 1-based index, turned into positions in outputNodes by
            // subtracting 1. This relies on the node file listing its nodes in index order
            // starting at 1.
            bufferedReader = new BufferedReader(new FileReader(eleFile));
            line = bufferedReader.readLine().trim();
            final int eleCount = Integer.parseInt(line.substring(0, line.indexOf(" ")));
            for (int i = 0; i < eleCount; i++) {
                if (stopped.get()) {
                    return;
                }
                line = bufferedReader.readLine().trim();
                final String[] infos = line.split("\\s+");
                outputTriangles.add(new PrimaryTriangle(outputNodes.get(Integer.parseInt(infos[1]) - 1), outputNodes.get(Integer.parseInt(infos[2]) - 1), outputNodes.get(Integer.parseInt(infos[3]) - 1)));
            }
            bufferedReader.close();
            bufferedReader = null;
            //noinspection ResultOfMethodCallIgnored
            eleFile.delete();
        } else {
            // Without a node file nothing is read, and the later steps run on empty lists.
            whiteboard.addContent(new Text("Le maillage n'a pas pu être généré", Styles.WARNING_STYLE));
        }
    }

    /**
     * Rebuilds every triangle as a six-node triangle from a copy of the list, so outputTriangles
     * can be cleared and refilled in the same loop.
     */
    private void adaptMesh(final List2<Node> outputNodes, final List2<Triangle> outputTriangles) throws Exception {
        whiteboard.addContent(new Text("Adaptation du maillage pour le calcul d'écoulement...", Styles.NORMAL_STYLE));
        final List2<Triangle> copy = new SmartList(outputTriangles);
        outputTriangles.clear();
        for (final Triangle triangle : copy) {
            if (stopped.get()) {
                return;
            }
            // Cardinal 4
            Node node4 = null;
            // indexOf relies on Node equality. When an equal node was already added by an earlier
            // triangle, that node is reused; otherwise a new IntermediateNode is appended.
            // Neighbouring triangles therefore share these nodes.
            final int index4 = outputNodes.indexOf(triangle.getNode4());
            if (index4 == -1) {
                node4 = new IntermediateNode(triangle.getNode4());
                outputNodes.add(node4);
            } else {
                node4 = outputNodes.get(index4);
            }
            // Cardinal 5
            Node node5 = null;
            final int index5 = outputNodes.indexOf(triangle.getNode5());
            if (index5 == -1) {
                node5 = new IntermediateNode(triangle.getNode5());
                outputNodes.add(node5);
            } else {
                node5 = outputNodes.get(index5);
            }
            // Cardinal 6
            Node node6 = null;
            final int index6 = outputNodes.indexOf(triangle.getNode6());
            if (index6 == -1) {
                node6 = new IntermediateNode(triangle.getNode6());
                outputNodes.add(node6);
            } else {
                node6 = outputNodes.get(index6);
            }
            outputTriangles.add(new SecondaryTriangle(triangle.getNode1(), triangle.getNode2(), triangle.getNode3(), node4, node5, node6));
        }
        // Dealing with waterproof screens
        final WaterproofScreen[] waterproofScreens = stage.getWaterproofScreens().toArray(new WaterproofScreen[0]);
        if (waterproofScreens.length > 0) {
            // Each screen is reduced to its equivalent line for the distance and side tests below.
            final Line2D[] equivalentLines = Tools.linkFrom(waterproofScreens, new Linker<WaterproofScreen, Line2D>() {
                @Override
                public Line2D link(final WaterproofScreen input) {
                    return input.getEquivalentLine();
                }
            });
            // Identifying nodes to be duplicated
            final Map<Node, Node> duplicatedNodeMap = new HashMap<Node, Node>();
            final Map<Node, Integer> waterproofScreenIndexMap = new HashMap<Node, Integer>();
            // Iterates over a snapshot, so the duplicates appended inside the loop are not
            // examined. A node is duplicated when it lies within 1e-6 of a screen line without
            // being exactly one of its two end points, so screen ends stay shared while the
            // screen's interior is split. The first matching screen wins.
            for (final Node outputNode : outputNodes.toArray(new Node[outputNodes.size()])) {
                int index = -1;
                for (int i = 0; i < equivalentLines.length; i++) {
                    final Line2D equivalentLine = equivalentLines[i];
                    if ((equivalentLine.ptSegDist(outputNode.getX(), outputNode.getY()) < 1e-6) &&
                            ((outputNode.getX() != equivalentLine.getX1()) || (outputNode.getY() != equivalentLine.getY1())) &&
                            ((outputNode.getX() != equivalentLine.getX2()) || (outputNode.getY() != equivalentLine.getY2()))) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    final Node duplicatedNode = new DuplicatedNode(outputNode);
                    duplicatedNodeMap.put(outputNode, duplicatedNode);
                    waterproofScreenIndexMap.put(outputNode, index);
                    // Duplicates are appended after all other nodes; createNodes and readPressures
                    // rely on this order.
                    outputNodes.add(duplicatedNode);
                }
            }
            // Constructing triangles on each side of the screen(s)
            for (int i = 0; i < outputTriangles.size(); i++) {
                final Triangle outputTriangle = outputTriangles.get(i);
                for (int j = 0; j < equivalentLines.length; j++) {
                    final List2<Node> potentialNodes = new SmartList();
                    // For screen j, potentialNodes collects this triangle's nodes that were
                    // duplicated for that screen, compared by identity.
                    for (final Node node : duplicatedNodeMap.keySet()) {
                        if ((waterproofScreenIndexMap.get(node) == j) && ((outputTriangle.getNode1() == node) ||
                                (outputTriangle.getNode2() == node) || (outputTriangle.getNode3() == node) ||
                                (outputTriangle.getNode4() == node) || (outputTriangle.getNode5() == node) ||
                                (outputTriangle.getNode6() == node))) {
                            potentialNodes.add(node);
                        }
                    }
                    if (!potentialNodes.isEmpty()) {
                        // Only triangles whose centroid lies on the side where relativeCCW returns
                        // 1 are rebuilt with the duplicated nodes. Triangles on that side use the
                        // copies and those on the other side keep the originals, which disconnects
                        // the two sides along the screen.
                        final Point2D centroid = outputTriangle.getCentroid();
                        final Line2D equivalentLine = equivalentLines[j];
                        //noinspection SuspiciousNameCombination
                        if (Line2D.relativeCCW(equivalentLine.getX1(), equivalentLine.getY1(), equivalentLine.getX2(), equivalentLine.getY2(), centroid.getX(), centroid.getY()) == 1) {
                            outputTriangles.remove(outputTriangle);
                            // The removal shifts later triangles down by one, so the index steps
                            // back to visit the next one. The rebuilt triangle is appended at the
                            // end of the list.
                            i--;
                            final Node node1 = potentialNodes.contains2(outputTriangle.getNode1()) ? duplicatedNodeMap.get(outputTriangle.getNode1()) : outputTriangle.getNode1();
                            final Node node2 = potentialNodes.contains2(outputTriangle.getNode2()) ? duplicatedNodeMap.get(outputTriangle.getNode2()) : outputTriangle.getNode2();
                            final Node node3 = potentialNodes.contains2(outputTriangle.getNode3()) ? duplicatedNodeMap.get(outputTriangle.getNode3()) : outputTriangle.getNode3();
                            final Node node4 = potentialNodes.contains2(outputTriangle.getNode4()) ? duplicatedNodeMap.get(outputTriangle.getNode4()) : outputTriangle.getNode4();
                            final Node node5 = potentialNodes.contains2(outputTriangle.getNode5()) ? duplicatedNodeMap.get(outputTriangle.getNode5()) : outputTriangle.getNode5();
                            final Node node6 = potentialNodes.contains2(outputTriangle.getNode6()) ? duplicatedNodeMap.get(outputTriangle.getNode6()) : outputTriangle.getNode6();
                            outputTriangles.add(new SecondaryTriangle(node1, node2, node3, node4, node5, node6));
                        }
                    }
                }
            }
        }
    }

    /**
     * The same data goes to a tab-separated text file and, in the same order, to a binary file
     * written through DataOutputStream. The sections come in a fixed order: nodes, triangles, soil
     * layers, imposed hydraulic potentials, free-flow edges.
     */
    private void writeFlowInputFile(final List2<Node> outputNodes, final List2<Triangle> outputTriangles, final Map<SoilLayer, SecureArea> compiledPolygons, final File mcdoFile, final File mcdoBinaryFile) throws Exception {
        whiteboard.addContent(new Text("Constitution du fichier d'entrée pour le calcul d'écoulement...", Styles.NORMAL_STYLE));
        if (mcdoFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mcdoFile.delete();
        }
        if (mcdoBinaryFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            mcdoBinaryFile.delete();
        }
        if (stopped.get()) {
            return;
        }
        // Both outputs are opened into fields so that run's finally can close them on an early
        // return or a failure.
        bufferedWriter = new BufferedWriter(new FileWriter(mcdoFile));
        dataOutputStream = new DataOutputStream(new FileOutputStream(mcdoBinaryFile));
        if (stopped.get()) {
            return;
        }
        writeFlowNodes(outputNodes);
        if (stopped.get()) {
            return;
        }
        writeFlowTriangles(outputTriangles, outputNodes, compiledPolygons);
        if (stopped.get()) {
            return;
        }
        // Soil layers are written in project order, which is the order the triangles' layer
        // indices point into.
        writeFlowSoilLayers();
        // These lists are filled by prepareAdvancedFlowData, then written after the soil layers.
        final List2<Map.Entry<Node, Double>> hydraulicPotentials = new SmartList();
        final List2<Map.Entry<Triangle, Integer>> freeFlowEdges = new SmartList();
        prepareAdvancedFlowData(outputNodes, hydraulicPotentials, outputTriangles, freeFlowEdges);
        if (stopped.get()) {
            return;
        }
        writeHydraulicPotentials(hydraulicPotentials, outputNodes);
        if (stopped.get()) {
            return;
        }
        writeFreeFlowEdges(freeFlowEdges, outputTriangles);
        bufferedWriter.close();
        bufferedWriter = null;
        dataOutputStream.close();
        dataOutputStream = null;
    }

    private void writeFlowNodes(final List2<Node> outputNodes) throws Exception {
        // A count line, then X and Y of each node in list order. Node indices in the later
        // sections are 0-based positions in this order.
        bufferedWriter.write(outputNodes.size() + "");
        bufferedWriter.newLine();
        dataOutputStream.writeInt(outputNodes.size());
        for (final Node outputNode : outputNodes) {
            bufferedWriter.write(outputNode.getX() + "\t" + outputNode.getY());
            bufferedWriter.newLine();
            dataOutputStream.writeDouble(outputNode.getX());
            dataOutputStream.writeDouble(outputNode.getY());
            if (stopped.get()) {
                return;
            }
        }
    }

    private void writeFlowTriangles(final List2<Triangle> outputTriangles, final List2<Node> outputNodes, final Map<SoilLayer, SecureArea> compiledPolygons) throws Exception {
        bufferedWriter.write(outputTriangles.size() + "");
        bufferedWriter.newLine();
        dataOutputStream.writeInt(outputTriangles.size());
        final SoilLayer[] soilLayers = ProjectUtils.getProject().getSoilLayers().toArray(new SoilLayer[0]);
        for (final Triangle triangle : outputTriangles) {
            if (stopped.get()) {
                return;
            }
            // Node references are 0-based positions found through indexOf2.
            final int index1 = outputNodes.indexOf2(triangle.getNode1());
            final int index2 = outputNodes.indexOf2(triangle.getNode2());
            final int index3 = outputNodes.indexOf2(triangle.getNode3());
            final int index4 = outputNodes.indexOf2(triangle.getNode4());
            final int index5 = outputNodes.indexOf2(triangle.getNode5());
            final int index6 = outputNodes.indexOf2(triangle.getNode6());
            int soilLayerIndex = -1;
            // Checking the polygon the triangle belongs to
            final Point2D centroid = triangle.getCentroid();
            // The layer is the first compiled area that contains the centroid, written as its
            // position among all project soil layers. -1 is written when no area contains it.
            for (final SoilLayer soilLayer : compiledPolygons.keySet()) {
                if (!compiledPolygons.get(soilLayer).contains(centroid)) {
                    continue;
                }
                if (stopped.get()) {
                    return;
                }
                soilLayerIndex = Tools.indexOf(soilLayers, soilLayer);
                break;
            }
            bufferedWriter.write(index1 + "\t" + index2 + "\t" + index3 + "\t" + index4 + "\t" + index5 + "\t" + index6 + "\t" + soilLayerIndex);
            bufferedWriter.newLine();
            dataOutputStream.writeInt(index1);
            dataOutputStream.writeInt(index2);
            dataOutputStream.writeInt(index3);
            dataOutputStream.writeInt(index4);
            dataOutputStream.writeInt(index5);
            dataOutputStream.writeInt(index6);
            dataOutputStream.writeInt(soilLayerIndex);
        }
    }

    private void writeFlowSoilLayers() throws Exception {
        final SoilLayer[] soilLayers = ProjectUtils.getProject().getSoilLayers().toArray(new SoilLayer[0]);
        bufferedWriter.write(soilLayers.length + "");
        bufferedWriter.newLine();
        dataOutputStream.writeInt(soilLayers.length);
        for (final SoilLayer soilLayer : soilLayers) {
            bufferedWriter.write(soilLayer.getXPermeability() + "\t" + soilLayer.getYPermeability());
            bufferedWriter.newLine();
            dataOutputStream.writeDouble(soilLayer.getXPermeability());
            dataOutputStream.writeDouble(soilLayer.getYPermeability());
            if (stopped.get()) {
                return;
            }
        }
    }

    /**
     * Collects the boundary conditions of the flow calculation. Nodes on the side boundaries at or
     * below the groundwater level get that level as an imposed potential. Edges above the level
     * and edges along the slope surface become free-flow edges, each recorded as a triangle plus
     * the code of its edge.
     */
    private void prepareAdvancedFlowData(final List2<Node> outputNodes, final List2<Map.Entry<Node, Double>> hydraulicPotentials, final List2<Triangle> outputTriangles, final List2<Map.Entry<Triangle, Integer>> freeFlowEdges) throws Exception {
        // -----------------------------------------------------------------------------------------------------------
        // AREA BOUNDARY CONDITIONS
        // -----------------------------------------------------------------------------------------------------------
        // Left boundary
        final List2<Node> xMinNodes = new SmartList();
        for (final Node outputNode : outputNodes) {
            // A node is on the left boundary when its X is within 1e-6 of the project xMin.
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMin(), outputNode.getX(), 1e-6)) {
                xMinNodes.add(outputNode);
            }
        }
        if (stopped.get()) {
            return;
        }
        Collections.sort(xMinNodes, NODE_COMPARATOR);
        if (stopped.get()) {
            return;
        }
        // The groundwater ordinates themselves are the potentials imposed on each side.
        final double xMinGroundwaterOrdinate = stage.getXMinGroundwaterOrdinate();
        final double xMaxGroundwaterOrdinate = stage.getXMaxGroundwaterOrdinate();
        for (int i = 0; i < xMinNodes.size(); i++) {
            if (stopped.get()) {
                return;
            }
            final Node currentNode = xMinNodes.get(i);
            // Nodes at or below the level, with a 1e-6 tolerance, get the level as their
            // potential: with the level at 8, nodes at Y 4, 6 and 8 all get potential 8.
            if ((currentNode.getY() <= xMinGroundwaterOrdinate) || Tools.areApproximatelyEqual(currentNode.getY(), xMinGroundwaterOrdinate, 1e-6)) {
                hydraulicPotentials.add(new AbstractMap.SimpleEntry<Node, Double>(currentNode, xMinGroundwaterOrdinate));
            } else {
                // Above the level, each main node is paired with the node two places below it in
                // the sorted list. The first triangle having an edge between them is recorded;
                // getEdgeCode returns -1 when a triangle has no such edge.
                if (!(currentNode instanceof IntermediateNode)) {
                    if (i > 0) {
                        final Node previousNode = xMinNodes.get(i - 2);
                        Triangle foundTriangle = null;
                        int edgeCode = -1;
                        for (final Triangle triangle : outputTriangles) {
                            if (stopped.get()) {
                                return;
                            }
                            edgeCode = triangle.getEdgeCode(previousNode, currentNode);
                            if (edgeCode != -1) {
                                foundTriangle = triangle;
                                break;
                            }
                        }
                        if (foundTriangle != null) {
                            freeFlowEdges.add(new AbstractMap.SimpleEntry<Triangle, Integer>(foundTriangle, edgeCode));
                        }
                    }
                }
            }
        }
        // Right boundary
        final List2<Node> xMaxNodes = new SmartList();
        for (final Node outputNode : outputNodes) {
            // The right boundary gets the same treatment, against xMax and its own groundwater
            // level.
            if (Tools.areApproximatelyEqual(ProjectUtils.getProject().getXMax(), outputNode.getX(), 1e-6)) {
                xMaxNodes.add(outputNode);
            }
        }
        if (stopped.get()) {
            return;
        }
        Collections.sort(xMaxNodes, NODE_COMPARATOR);
        if (stopped.get()) {
            return;
        }
        for (int i = 0; i < xMaxNodes.size(); i++) {
            if (stopped.get()) {
                return;
            }
            final Node currentNode = xMaxNodes.get(i);
            if ((currentNode.getY() <= xMaxGroundwaterOrdinate) || Tools.areApproximatelyEqual(currentNode.getY(), xMaxGroundwaterOrdinate, 1e-6)) {
                hydraulicPotentials.add(new AbstractMap.SimpleEntry<Node, Double>(currentNode, xMaxGroundwaterOrdinate));
            } else {
                if (!(currentNode instanceof IntermediateNode)) {
                    if (i > 0) {
                        final Node previousNode = xMaxNodes.get(i - 2);
                        Triangle foundTriangle = null;
                        int edgeCode = -1;
                        for (final Triangle triangle : outputTriangles) {
                            if (stopped.get()) {
                                return;
                            }
                            edgeCode = triangle.getEdgeCode(previousNode, currentNode);
                            if (edgeCode != -1) {
                                foundTriangle = triangle;
                                break;
                            }
                        }
                        if (foundTriangle != null) {
                            freeFlowEdges.add(new AbstractMap.SimpleEntry<Triangle, Integer>(foundTriangle, edgeCode));
                        }
                    }
                }
            }
        }
        // -----------------------------------------------------------------------------------------------------------
        // SLOPE BOUNDARY CONDITIONS
        // -----------------------------------------------------------------------------------------------------------
        if (stopped.get()) {
            return;
        }
        // Main nodes within 1e-6 of an edge of the slope envelope are recorded with their location
        // along the envelope, as the envelope reports it, and are then sorted by that location.
        final AutomaticEnvelope<Segment, Point> slopeEnvelope = ProjectUtils.getProject().getSlopeEnvelope(stage);
        final Segment[] segments = slopeEnvelope.getEnvelopeEdges();
        final Map<Node, Double> envelopeNodeMap = new HashMap<Node, Double>();
        for (final Node node : outputNodes) {
            if (stopped.get()) {
                return;
            }
            if (!(node instanceof IntermediateNode)) {
                final Point2D point = new Point2D.Double(node.getX(), node.getY());
                for (final Segment segment : segments) {
                    if (SegmentUtils.isPointOnSegment(point, segment.getEquivalentLine(), 1e-6)) {
                        envelopeNodeMap.put(node, slopeEnvelope.getAbsoluteLocationOfPointInEnvelope(point));
                        break;
                    }
                }
            }
        }
        final List2<Node> envelopeNodes = new SmartList(envelopeNodeMap.keySet());
        class EnvelopeNodeComparator implements Comparator<Node> {
            private final Map<Node, Double> envelopeNodeMap;

            EnvelopeNodeComparator(final Map<Node, Double> envelopeNodeMap) {
                this.envelopeNodeMap = envelopeNodeMap;
            }

            @Override
            public int compare(final Node o1, final Node o2) {
                return Double.compare(envelopeNodeMap.get(o1), envelopeNodeMap.get(o2));
            }
        }
        Collections.sort(envelopeNodes, new EnvelopeNodeComparator(envelopeNodeMap));
        if (stopped.get()) {
            return;
        }
        // Consecutive nodes along the envelope are joined: the first triangle with an edge between
        // them gives a free-flow edge. Pairs with no common triangle edge are skipped.
        for (int i = 1; i < envelopeNodes.size(); i++) {
            final Node previousNode = envelopeNodes.get(i - 1);
            final Node currentNode = envelopeNodes.get(i);
            Triangle foundTriangle = null;
            int edgeCode = -1;
            for (final Triangle triangle : outputTriangles) {
                if (stopped.get()) {
                    return;
                }
                edgeCode = triangle.getEdgeCode(previousNode, currentNode);
                if (edgeCode != -1) {
                    foundTriangle = triangle;
                    break;
                }
            }
            if (foundTriangle != null) {
                freeFlowEdges.add(new AbstractMap.SimpleEntry<Triangle, Integer>(foundTriangle, edgeCode));
            }
            if (stopped.get()) {
                return;
            }
        }
        // -----------------------------------------------------------------------------------------------------------
        // Sorting hydraulic potentials by node index
        // -----------------------------------------------------------------------------------------------------------
        class HydraulicPotentialComparator implements Comparator<Map.Entry<Node, Double>> {
            private final List2<Node> nodes;

            HydraulicPotentialComparator(final List2<Node> nodes) {
                this.nodes = nodes;
            }

            @Override
            public int compare(final Map.Entry<Node, Double> o1, final Map.Entry<Node, Double> o2) {
                return Integer.compare(nodes.indexOf2(o1.getKey()), nodes.indexOf2(o2.getKey()));
            }
        }
        // Sorted by node position, so potentials are written in increasing node index.
        Collections.sort(hydraulicPotentials, new HydraulicPotentialComparator(outputNodes));
    }

    private void writeHydraulicPotentials(final List2<Map.Entry<Node, Double>> hydraulicPotentials, final List2<Node> outputNodes) throws Exception {
        bufferedWriter.write(hydraulicPotentials.size() + "");
        bufferedWriter.newLine();
        dataOutputStream.writeInt(hydraulicPotentials.size());
        for (final Map.Entry<Node, Double> hydraulicPotential : hydraulicPotentials) {
            if (stopped.get()) {
                return;
            }
            // The node is written as its 0-based position, followed by the potential.
            final int index = outputNodes.indexOf2(hydraulicPotential.getKey());
            bufferedWriter.write(index + "\t" + hydraulicPotential.getValue().toString());
            bufferedWriter.newLine();
            dataOutputStream.writeInt(index);
            dataOutputStream.writeDouble(hydraulicPotential.getValue());
        }
    }

    private void writeFreeFlowEdges(final List2<Map.Entry<Triangle, Integer>> freeFlowEdges, final List2<Triangle> outputTriangles) throws Exception {
        bufferedWriter.write(freeFlowEdges.size() + "");
        bufferedWriter.newLine();
        dataOutputStream.writeInt(freeFlowEdges.size());
        for (final Map.Entry<Triangle, Integer> freeFlowEdge : freeFlowEdges) {
            if (stopped.get()) {
                return;
            }
            // The triangle is written as its 0-based position in outputTriangles, followed by the
            // edge code from getEdgeCode.
            final int index = outputTriangles.indexOf2(freeFlowEdge.getKey());
            bufferedWriter.write(index + "\t" + freeFlowEdge.getValue().toString());
            bufferedWriter.newLine();
            dataOutputStream.writeInt(index);
            dataOutputStream.writeInt(freeFlowEdge.getValue());
        }
    }

    private void processFlow(final File mcdoFile) throws Exception {
        whiteboard.addContent(new Text("Calcul de l'écoulement...", Styles.NORMAL_STYLE));
        writeInputKernelFile(mcdoFile);
        if (stopped.get()) {
            return;
        }
        // The flow executable takes no argument; it finds the .mcdo file through inputMesh.txt,
        // written just above. Both its output and error streams are drained into the whiteboard.
        process = new ProcessBuilder("TalEcoul.exe").start();
        new ProcessOutputBridge(process.getInputStream()).start();
        new ProcessOutputBridge(process.getErrorStream()).start();
        process.waitFor();
        process = null;
    }

    private void writeInputKernelFile(final File mcdoFile) throws Exception {
        // inputMesh.txt is resolved against the working directory and holds the quoted absolute
        // path of the .mcdo file.
        final File inputMeshFile = new File("inputMesh.txt");
        if (inputMeshFile.exists()) {
            //noinspection ResultOfMethodCallIgnored
            inputMeshFile.delete();
        }
        if (stopped.get()) {
            return;
        }
        bufferedWriter = new BufferedWriter(new FileWriter(inputMeshFile));
        bufferedWriter.write("\"" + mcdoFile.getAbsolutePath() + "\"");
        bufferedWriter.newLine();
        bufferedWriter.close();
        bufferedWriter = null;
    }

    /**
     * The result file is read sequentially and each step consumes its own lines, so the calls must
     * keep this order: version line, iteration count, pressures, X flows, Y flows. Mesh nodes and
     * triangles are created between the iteration count and the pressures, without reading any
     * lines.
     */
    private void readResults(final File resultFile, final List2<Node> outputNodes, final List2<Triangle> outputTriangles, final File mcdoBinaryFile) throws Exception {
        if (resultFile.exists()) {
            bufferedReader = new BufferedReader(new FileReader(resultFile));
            final String version = bufferedReader.readLine().trim();
            whiteboard.addContent(new Text("TalEcoul " + version, Styles.NORMAL_STYLE));
            if (stopped.get()) {
                return;
            }
            // The stage's existing mesh is cleared before new nodes and triangles are added, so
            // the new mesh nodes are looked up by index from 0.
            prepareStage();
            if (stopped.get()) {
                return;
            }
            warnIterationCount();
            if (stopped.get()) {
                return;
            }
            final Map<Node, MeshNode> nodeMap = new HashMap<Node, MeshNode>();
            createNodes(outputNodes, nodeMap);
            if (stopped.get()) {
                return;
            }
            final Map<Triangle, List2<MeshTriangle>> triangleMap = new HashMap<Triangle, List2<MeshTriangle>>();
            final Map<MeshTriangle, int[]> flowAffectationMap = new HashMap<MeshTriangle, int[]>();
            createTriangles(outputTriangles, triangleMap, nodeMap, flowAffectationMap);
            if (stopped.get()) {
                return;
            }
            readPressures(outputNodes);
            if (stopped.get()) {
                return;
            }
            readFlows(triangleMap, outputTriangles, flowAffectationMap);
            if (stopped.get()) {
                return;
            }
            bufferedReader.close();
            bufferedReader = null;
            // Isovalue bounds are set only after all pressures have been read.
            calculateUBounds();
        } else {
            // Without a result file the stage keeps its previous mesh and hydraulic settings.
            whiteboard.addContent(new Text("Les pressions interstitielles n'ont pas pu être calculées", Styles.WARNING_STYLE));
        }
    }

    private void prepareStage() throws Exception {
        stage.setHydraulicConditionType(HydraulicConditionType.INTERSTITIAL_PRESSURES_MESH);
        stage.setIsovalueVisible(true);
        stage.removeMeshTriangles();
        stage.removeMeshNodes();
    }

    /**
     * Every node except duplicates becomes a mesh node. Stage mesh node k therefore matches
     * outputNodes position k, as long as all duplicates come last.
     */
    private void createNodes(final List2<Node> outputNodes, final Map<Node, MeshNode> nodeMap) throws Exception {
        whiteboard.addContent(new VariableText("Lecture des pressions interstitielles calculées...", Styles.NORMAL_STYLE, PRESSURE_MESH_KEY));
        for (int i = 0; i < outputNodes.size(); i++) {
            if (stopped.get()) {
                return;
            }
            final Node node = outputNodes.get(i);
            if (!(node instanceof DuplicatedNode)) {
                final MeshNode meshNode = new StandardMeshNode(stage, node.getX(), node.getY(), 0, 0);
                stage.addMeshNode(meshNode);
                nodeMap.put(node, meshNode);
                // Node creation fills the first third of the progress line: node 50 of 150 shows
                // 100 * 50 / 150 / 3 ≈ 11.1.
                whiteboard.setVariableText(PRESSURE_MESH_KEY, Tools.formatValue(100.0 * i / outputNodes.size() / 3.0, GUIFactory.DECIMAL_FORMATTER_0) + "%");
            }
        }
    }

    /**
     * Splits each six-node triangle into four mesh triangles. Duplicated nodes are mapped back to
     * their initial node because nodeMap holds no duplicates. The int triple stored for each mesh
     * triangle gives, for its three corners, the positions 0 to 5 in the triangle's six flow
     * values.
     */
    private void createTriangles(final List2<Triangle> outputTriangles, final Map<Triangle, List2<MeshTriangle>> triangleMap, final Map<Node, MeshNode> nodeMap, final Map<MeshTriangle, int[]> flowAffectationMap) throws Exception {
        for (int i = 0; i < outputTriangles.size(); i++) {
            if (stopped.get()) {
                return;
            }
            final Triangle triangle = outputTriangles.get(i);
            final List2<MeshTriangle> list = new SmartList();
            triangleMap.put(triangle, list);
            final Node node1 = (triangle.getNode1() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode1()).getInitialNode() : triangle.getNode1();
            final Node node2 = (triangle.getNode2() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode2()).getInitialNode() : triangle.getNode2();
            final Node node3 = (triangle.getNode3() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode3()).getInitialNode() : triangle.getNode3();
            final Node node4 = (triangle.getNode4() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode4()).getInitialNode() : triangle.getNode4();
            final Node node5 = (triangle.getNode5() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode5()).getInitialNode() : triangle.getNode5();
            final Node node6 = (triangle.getNode6() instanceof DuplicatedNode) ? ((DuplicatedNode) triangle.getNode6()).getInitialNode() : triangle.getNode6();
            // The split is chosen by comparing lengths. Option 1 applies when node1 to node5 is
            // shorter than node4 to node6; otherwise option 2 when node2 to node6 is shorter than
            // node4 to node5; otherwise option 3 when node3 to node4 is shorter than node5 to
            // node6. Option 4, the fallback, uses the inner triangle 4-5-6.
            final double distance46 = node4.distance(node6);
            final double distance15 = node1.distance(node5);
            if (distance15 < distance46) {
                // Option 1
                MeshTriangle meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node1), nodeMap.get(node4), nodeMap.get(node5));
                list.add(meshTriangle);
                flowAffectationMap.put(meshTriangle, new int[] {0, 3, 4});
                stage.addMeshTriangle(meshTriangle);
                meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node2), nodeMap.get(node5), nodeMap.get(node4));
                list.add(meshTriangle);
                flowAffectationMap.put(meshTriangle, new int[] {1, 4, 3});
                stage.addMeshTriangle(meshTriangle);
                meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node3), nodeMap.get(node6), nodeMap.get(node5));
                list.add(meshTriangle);
                flowAffectationMap.put(meshTriangle, new int[] {2, 5, 4});
                stage.addMeshTriangle(meshTriangle);
                meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node1), nodeMap.get(node5), nodeMap.get(node6));
                list.add(meshTriangle);
                flowAffectationMap.put(meshTriangle, new int[] {0, 4, 5});
                stage.addMeshTriangle(meshTriangle);
            } else {
                final double distance45 = node4.distance(node5);
                final double distance26 = node2.distance(node6);
                if (distance26 < distance45) {
                    // Option 2
                    MeshTriangle meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node1), nodeMap.get(node4), nodeMap.get(node6));
                    list.add(meshTriangle);
                    flowAffectationMap.put(meshTriangle, new int[] {0, 3, 5});
                    stage.addMeshTriangle(meshTriangle);
                    meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node2), nodeMap.get(node5), nodeMap.get(node6));
                    list.add(meshTriangle);
                    flowAffectationMap.put(meshTriangle, new int[] {1, 4, 5});
                    stage.addMeshTriangle(meshTriangle);
                    meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node3), nodeMap.get(node6), nodeMap.get(node5));
                    list.add(meshTriangle);
                    flowAffectationMap.put(meshTriangle, new int[] {2, 5, 4});
                    stage.addMeshTriangle(meshTriangle);
                    meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node2), nodeMap.get(node6), nodeMap.get(node4));
                    list.add(meshTriangle);
                    flowAffectationMap.put(meshTriangle, new int[] {1, 5, 3});
                    stage.addMeshTriangle(meshTriangle);
                } else {
                    final double distance56 = node5.distance(node6);
                    final double distance34 = node3.distance(node4);
                    if (distance34 < distance56) {
                        // Option 3
                        MeshTriangle meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node1), nodeMap.get(node4), nodeMap.get(node6));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {0, 3, 5});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node2), nodeMap.get(node5), nodeMap.get(node4));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {1, 4, 3});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node3), nodeMap.get(node6), nodeMap.get(node4));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {2, 5, 3});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node3), nodeMap.get(node4), nodeMap.get(node5));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {2, 3, 4});
                        stage.addMeshTriangle(meshTriangle);
                    } else {
                        // Option 4
                        MeshTriangle meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node1), nodeMap.get(node4), nodeMap.get(node6));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {0, 3, 5});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node2), nodeMap.get(node5), nodeMap.get(node4));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {1, 4, 3});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node3), nodeMap.get(node6), nodeMap.get(node5));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {2, 5, 4});
                        stage.addMeshTriangle(meshTriangle);
                        meshTriangle = new StandardMeshTriangle(stage, nodeMap.get(node4), nodeMap.get(node5), nodeMap.get(node6));
                        list.add(meshTriangle);
                        flowAffectationMap.put(meshTriangle, new int[] {3, 4, 5});
                        stage.addMeshTriangle(meshTriangle);
                    }
                }
            }
            // Triangles fill the second third of the progress line: triangle i of n shows 100/3 +
            // 100 * i / n / 3.
            whiteboard.setVariableText(PRESSURE_MESH_KEY, Tools.formatValue(100.0 / 3.0 + 100.0 * i / outputTriangles.size() / 3.0, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }

    private void warnIterationCount() throws Exception {
        // Iteration count
        String line = bufferedReader.readLine().trim();
        final int iterationCount = Integer.parseInt(line);
        // An iteration count of exactly 101 is taken as a sign that the flow calculation struggled
        // to converge. It only produces a warning and does not stop the run.
        if (iterationCount == 101) {
            whiteboard.addContent(new Text("Attention, le nombre d'itérations indique que le calcul d'écoulement a eu du mal à converger.", Styles.WARNING_STYLE));
            whiteboard.addContent(new Text("Suivant les données d'entrée, il est possible que le résultat ne soit pas réaliste.", Styles.WARNING_STYLE));
        }
    }

    /**
     * After a header line and a count line, each node takes five lines: 1-based index, two ignored
     * lines, hydraulic potential, pressure.
     */
    private void readPressures(final List2<Node> outputNodes) throws Exception {
        // Headers
        bufferedReader.readLine();
        // Parameter counts
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        final int nodeCount = Integer.parseInt(infos[0]);
        for (int i = 0; i < nodeCount; i++) {
            if (stopped.get()) {
                return;
            }
            // Index
            line = bufferedReader.readLine().trim();
            int index = Integer.parseInt(line) - 1;
            boolean sharedNode = false;
            // A duplicated node's values are averaged with those of its initial node, which is
            // already set when the file lists nodes in increasing index: potentials 10 and 12 give
            // 11.
            if (outputNodes.get(index) instanceof DuplicatedNode) {
                index = outputNodes.indexOf2(((DuplicatedNode) outputNodes.get(index)).getInitialNode());
                sharedNode = true;
            }
            // Unused lines
            line = bufferedReader.readLine().trim();
            line = bufferedReader.readLine().trim();
            // Hydraulic potential
            line = bufferedReader.readLine().trim();
            double h = Tools.truncateValue(GraphicalPanel.smartParseDouble(line), GUIFactory.DECIMAL_FORMATTER_000);
            // Values are truncated through DECIMAL_FORMATTER_000. The self-assignment replaces
            // -0.0, which compares equal to 0.0, with a positive zero.
            if (h == 0.0) {
                h = 0.0;
            }
            stage.getMeshNode(index).setPotential(sharedNode ? (stage.getMeshNode(index).getPotential() + h) / 2.0 : h);
            // Pressure
            line = bufferedReader.readLine().trim();
            double u = Tools.truncateValue(GraphicalPanel.smartParseDouble(line), GUIFactory.DECIMAL_FORMATTER_000);
            if (u == 0.0) {
                u = 0.0;
            }
            stage.getMeshNode(index).setPressure(sharedNode ? (stage.getMeshNode(index).getPressure() + u) / 2.0 : u);
            // Pressures fill the last third of the progress line: 200/3 + 100 * i / n / 3.
            whiteboard.setVariableText(PRESSURE_MESH_KEY, Tools.formatValue(200.0 / 3.0 + 100.0 * i / nodeCount / 3.0, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
        whiteboard.setVariableText(PRESSURE_MESH_KEY, "100%");
    }

    private void readFlows(final Map<Triangle, List2<MeshTriangle>> triangleMap, final List2<Triangle> outputTriangles, final Map<MeshTriangle, int[]> flowAffectationMap) throws Exception {
        // Adds the flow progress line. The X section must be read before the Y section.
        whiteboard.addContent(new VariableText("Lecture des débits calculés...", Styles.NORMAL_STYLE, FLOW_MESH_KEY));
        readXFlows(triangleMap, outputTriangles, flowAffectationMap);
        if (stopped.get()) {
            return;
        }
        readYFlows(triangleMap, outputTriangles, flowAffectationMap);
        whiteboard.setVariableText(FLOW_MESH_KEY, "100%");
    }

    /**
     * Reads the count line "triangles flows", then flowCount values per triangle, one per line;
     * triangle i in the file is position i in outputTriangles. Each of its mesh triangles takes
     * the three values its affectation triple points to: with flows f0 to f5, the triple {0, 3, 4}
     * gives f0, f3 and f4.
     */
    private void readXFlows(final Map<Triangle, List2<MeshTriangle>> triangleMap, final List2<Triangle> outputTriangles, final Map<MeshTriangle, int[]> flowAffectationMap) throws Exception {
        // Headers
        bufferedReader.readLine();
        // Parameter counts
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        // Triangle and flow counts
        final int triangleCount = Integer.parseInt(infos[0]);
        final int flowCount = Integer.parseInt(infos[1]);
        for (int i = 0; i < triangleCount; i++) {
            final double[] flows = new double[flowCount];
            for (int j = 0; j < flows.length; j++) {
                if (stopped.get()) {
                    return;
                }
                line = bufferedReader.readLine().trim();
                flows[j] = GraphicalPanel.smartParseDouble(line);
                if (flows[j] == 0.0) {
                    flows[j] = 0.0;
                }
            }
            for (final MeshTriangle meshTriangle : triangleMap.get(outputTriangles.get(i))) {
                if (stopped.get()) {
                    return;
                }
                final int[] flowAffectations = flowAffectationMap.get(meshTriangle);
                meshTriangle.setNode1FlowX(flows[flowAffectations[0]]);
                meshTriangle.setNode2FlowX(flows[flowAffectations[1]]);
                meshTriangle.setNode3FlowX(flows[flowAffectations[2]]);
            }
            // X flows fill the first half of the flow progress line, and Y flows fill the second
            // half.
            whiteboard.setVariableText(FLOW_MESH_KEY, Tools.formatValue(100.0 * i / triangleCount / 2.0, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }

    /**
     * Same layout as the X section, but it sets the Y components.
     */
    private void readYFlows(final Map<Triangle, List2<MeshTriangle>> triangleMap, final List2<Triangle> outputTriangles, final Map<MeshTriangle, int[]> flowAffectationMap) throws Exception {
        // Headers
        bufferedReader.readLine();
        // Parameter counts
        String line = bufferedReader.readLine().trim();
        String[] infos = line.split("\\s+");
        // Triangle and flow counts
        final int triangleCount = Integer.parseInt(infos[0]);
        final int flowCount = Integer.parseInt(infos[1]);
        for (int i = 0; i < triangleCount; i++) {
            final double[] flows = new double[flowCount];
            for (int j = 0; j < flows.length; j++) {
                if (stopped.get()) {
                    return;
                }
                line = bufferedReader.readLine().trim();
                flows[j] = GraphicalPanel.smartParseDouble(line);
                if (flows[j] == 0.0) {
                    flows[j] = 0.0;
                }
            }
            for (final MeshTriangle meshTriangle : triangleMap.get(outputTriangles.get(i))) {
                if (stopped.get()) {
                    return;
                }
                final int[] flowAffectations = flowAffectationMap.get(meshTriangle);
                meshTriangle.setNode1FlowY(flows[flowAffectations[0]]);
                meshTriangle.setNode2FlowY(flows[flowAffectations[1]]);
                meshTriangle.setNode3FlowY(flows[flowAffectations[2]]);
            }
            whiteboard.setVariableText(FLOW_MESH_KEY, Tools.formatValue(50.0 + 100.0 * i / triangleCount / 2.0, GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }

    /**
     * Negative pressures count as 0, so uMin is at least 0. With no mesh node the bounds stay at
     * Double.MAX_VALUE and -Double.MAX_VALUE.
     */
    private void calculateUBounds() throws Exception {
        double uMin = Double.MAX_VALUE;
        double uMax = -Double.MAX_VALUE;
        for (final MeshNode meshNode : stage.getMeshNodes()) {
            if (stopped.get()) {
                return;
            }
            final double pressure = Math.max(meshNode.getPressure(), 0.0);
            if (pressure < uMin) {
                uMin = pressure;
            }
            if (pressure > uMax) {
                uMax = pressure;
            }
        }
        stage.setIsovalueMin(uMin);
        stage.setIsovalueMax(uMax);
    }

    /**
     * Calcule les bornes des isovaleurs du maillage de pressions interstitielles d'une phase, pour la grandeur
     * qu'elles représentent (pressions négatives ramenées à zéro).
     *
     * @param stage la phase
     * @return les valeurs extrêmes sur les noeuds du maillage, ou [0 ; 1] si le maillage est vide
     */
    public static Range calculateBounds(final ReadOnlyStage stage) {
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (final MeshNode meshNode : stage.getMeshNodes()) {
            // The value depends on the stage's isovalue type; negatives are raised to 0 only for
            // PRESSURE.
            double value = stage.getInterstitialPressureMeshIsovalueType().getValue(meshNode);
            if (stage.getInterstitialPressureMeshIsovalueType() == InterstitialPressureMeshIsovalueType.PRESSURE) {
                value = Math.max(value, 0.0);
            }
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        // With no mesh node, min stays above max and the range [0, 1] is returned. For PRESSURE
        // values of -2, 3 and 5, the result is [0, 5].
        return min > max ? new Range(0.0, 1.0) : new Range(min, max);
    }

    /**
     * A SmartList that also indexes each added node by exact X, then exact Y. contains answers
     * from that index, so any node at the same coordinates counts as contained, and the index
     * keeps the last node added at each coordinate. Only add updates the index.
     */
    private static class NodeList extends SmartList<Node> {

        // Nodes indexed by X then Y, for fast containment checks
        private final Map<Double, Map<Double, Node>> nodeMap;

        NodeList() {
            super();
            nodeMap = new HashMap<Double, Map<Double, Node>>();
        }

        @Override
        public boolean add(final Node e) {
            final boolean result = super.add(e);
            final Double key1 = e.getX();
            if (nodeMap.containsKey(key1)) {
                nodeMap.get(key1).put(e.getY(), e);
            } else {
                final Map<Double, Node> submap = new HashMap<Double, Node>();
                submap.put(e.getY(), e);
                nodeMap.put(key1, submap);
            }
            return result;
        }

        @Override
        public boolean contains(final Object o) {
            if (!(o instanceof Node)) {
                return false;
            }
            final Node node = (Node) o;
            final Double key1 = node.getX();
            if (!nodeMap.containsKey(key1)) {
                return false;
            }
            return nodeMap.get(key1).containsKey(node.getY());
        }
    }

    /**
     * Copies the lines of a process stream to the whiteboard in console style, on its own thread.
     * It ends on a read error, on stop, or once the task is finished.
     */
    private class ProcessOutputBridge extends LoggedThread {

        private final BufferedReader reader;

        private ProcessOutputBridge(final InputStream inputStream) {
            // No window is given to the LoggedThread.
            super((Window) null);
            reader = new BufferedReader(new InputStreamReader(inputStream));
        }

        @Override
        public void run2() {
            String line;
            while (true) {
                line = null;
                try {
                    line = reader.readLine();
                } catch (IOException e) {
                    break;
                }
                // A null line, returned at end of stream, is not written. The loop keeps going
                // until the stop or finished flag is set.
                if (line != null) {
                    whiteboard.addContent(new Text(line, Styles.CONSOLE_STYLE));
                }
                if (stopped.get() || finished) {
                    break;
                }
            }
        }
    }

    /**
     * No progress text here; progress goes through the variable texts set while the results are
     * read.
     */
    @Override
    public void updateMessages() {
    }
}
