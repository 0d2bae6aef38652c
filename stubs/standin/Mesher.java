/*
 * Stand-in for mesher.exe, the outside two-dimensional mesh generator (Triangle style) that Talren's
 * pore-pressure mesh task (gui.task.InterstitialPressureMeshCalculationTask) starts as
 * "mesher.exe -pPq30a<area> <file>.poly". It reads the planar straight line graph of the .poly file
 * (vertices, segments, hole points) and writes <file>.1.node and <file>.1.ele in Triangle's formats:
 * the input vertices first, then the added ones; triangles counterclockwise, numbered from 1.
 * The triangulation is JTS's conforming Delaunay triangulation of the segments; points are added on a
 * triangular lattice and at the centroids of too large triangles so that no kept triangle exceeds the
 * area of the "a" switch; triangles outside the segments' outer boundary and in the holes are removed
 * (Triangle's "-p" behaviour). The minimum angle of "q" is not enforced.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.triangulate.ConformingDelaunayTriangulationBuilder;

/** Triangle-style mesher of a .poly file. */
public final class Mesher {

    private static final GeometryFactory FACTORY = new GeometryFactory();

    private final List<double[]> points = new ArrayList<>();
    private final Map<String, Integer> pointIndex = new HashMap<>();
    private final List<int[]> pieces = new ArrayList<>();
    private final List<double[]> holes = new ArrayList<>();
    private final Map<Long, Boolean> onPiece = new HashMap<>();
    private double tolerance;

    private Mesher() {
    }

    /**
     * @param args the switches (-pPq30a0.5) and the .poly file
     * @throws IOException if the files can't be read or written
     */
    public static void main(String[] args) throws IOException {
        String polyFile = null;
        double maxArea = Double.POSITIVE_INFINITY;
        for (String arg : args) {
            if (arg.startsWith("-")) {
                // Only the number after "a" is taken from the switches and the others are ignored,
                // so this mesher always reads a .poly file as with -p, whereas Triangle reads a
                // .node file when -p is absent.
                Matcher matcher = Pattern.compile("a([0-9.eE+-]+)").matcher(arg);
                if (matcher.find()) {
                    maxArea = Double.parseDouble(matcher.group(1));
                }
            } else {
                polyFile = arg;
            }
        }
        if (polyFile == null || !polyFile.endsWith(".poly")) {
            System.err.println("usage: mesher.exe -pPq30a<area> file.poly");
            System.exit(1);
        }
        System.out.println("Opening " + polyFile + ".");
        Mesher mesher = new Mesher();
        List<int[]> segments = mesher.read(polyFile);
        List<int[]> triangles = mesher.mesh(segments, maxArea);
        String base = polyFile.substring(0, polyFile.length() - ".poly".length()) + ".1";
        try (PrintWriter out = new PrintWriter(base + ".node")) {
            // The header declares no attributes and no boundary markers, and none are written,
            // whereas Triangle writes a boundary marker column unless -B is given and copies the
            // attributes of the input vertices.
            out.println(mesher.points.size() + " 2 0 0");
            for (int i = 0; i < mesher.points.size(); i++) {
                // Numbering always starts at 1 here, whereas Triangle keeps the first number used
                // in the input file, 0 or 1, unless -z is given.
                out.println((i + 1) + " " + mesher.points.get(i)[0] + " " + mesher.points.get(i)[1]);
            }
        }
        try (PrintWriter out = new PrintWriter(base + ".ele")) {
            out.println(triangles.size() + " 3 0");
            for (int i = 0; i < triangles.size(); i++) {
                int[] t = triangles.get(i);
                out.println((i + 1) + " " + (t[0] + 1) + " " + (t[1] + 1) + " " + (t[2] + 1));
            }
        }
        System.out.println("Writing " + base + ".node: " + mesher.points.size() + " vertices.");
        System.out.println("Writing " + base + ".ele: " + triangles.size() + " triangles.");
    }

    /** Reads the vertices, segments and holes; returns the segments as pairs of point indices. */
    private List<int[]> read(String polyFile) throws IOException {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(polyFile))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int comment = line.indexOf('#');
                String content = (comment >= 0 ? line.substring(0, comment) : line).trim();
                if (!content.isEmpty()) {
                    lines.add(content.split("\\s+"));
                }
            }
        }
        int row = 0;
        // Only the vertex count is read from the header and only the coordinates from each vertex
        // line, so attributes and boundary markers are dropped; a count of 0 gives no vertices
        // here, whereas Triangle then reads them from the matching .node file.
        int vertexCount = Integer.parseInt(lines.get(row++)[0]);
        int[] vertexIndices = new int[vertexCount];
        Map<Integer, Integer> numbers = new HashMap<>();
        for (int i = 0; i < vertexCount; i++) {
            String[] fields = lines.get(row++);
            vertexIndices[i] = addPoint(Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), true);
            numbers.put(Integer.parseInt(fields[0]), vertexIndices[i]);
        }
        List<int[]> segments = new ArrayList<>();
        int segmentCount = Integer.parseInt(lines.get(row++)[0]);
        for (int i = 0; i < segmentCount; i++) {
            String[] fields = lines.get(row++);
            segments.add(new int[] {numbers.get(Integer.parseInt(fields[1])), numbers.get(Integer.parseInt(fields[2]))});
        }
        int holeCount = row < lines.size() ? Integer.parseInt(lines.get(row++)[0]) : 0;
        for (int i = 0; i < holeCount; i++) {
            String[] fields = lines.get(row++);
            holes.add(new double[] {Double.parseDouble(fields[1]), Double.parseDouble(fields[2])});
        }
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] p : points) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        tolerance = 1e-9 * Math.max(1.0, Math.hypot(maxX - minX, maxY - minY));
        return segments;
    }

    /** Adds a point (or finds the identical one) and returns its index. */
    private int addPoint(double x, double y, boolean input) {
        String key = x + " " + y;
        Integer index = pointIndex.get(key);
        if (index == null) {
            index = points.size();
            points.add(new double[] {x, y});
            pointIndex.put(key, index);
        } else if (input) {
            // A duplicate input vertex is merged into the first one, so it gets no line in the
            // .node output and each later input vertex moves up one number, whereas Triangle keeps
            // duplicates in its output unless -j is given, so its numbering follows the input.
            System.out.println("Warning: duplicate vertex (" + x + ", " + y + ") ignored.");
        }
        return index;
    }

    /** Meshes the graph; returns the kept triangles as counterclockwise triples of point indices. */
    private List<int[]> mesh(List<int[]> segments, double maxArea) {
        double step = Double.isInfinite(maxArea) ? Double.POSITIVE_INFINITY : Math.sqrt(4.0 * maxArea / Math.sqrt(3.0));
        int inputCount = points.size();
        // Segments split at the vertices lying on them, then in pieces no longer than the lattice step
        for (int[] segment : segments) {
            List<Integer> chain = new ArrayList<>();
            chain.add(segment[0]);
            double[] a = points.get(segment[0]), b = points.get(segment[1]);
            List<double[]> inner = new ArrayList<>();
            for (int i = 0; i < inputCount; i++) {
                double t = parameterOn(points.get(i), a, b);
                if (t > 0 && t < 1) {
                    inner.add(new double[] {t, i});
                }
            }
            inner.sort((u, v) -> Double.compare(u[0], v[0]));
            inner.forEach(entry -> chain.add((int) entry[1]));
            chain.add(segment[1]);
            for (int k = 1; k < chain.size(); k++) {
                double[] p = points.get(chain.get(k - 1)), q = points.get(chain.get(k));
                int count = Double.isInfinite(step) ? 1 : Math.max(1, (int) Math.ceil(Math.hypot(q[0] - p[0], q[1] - p[1]) / step));
                int previous = chain.get(k - 1);
                for (int j = 1; j <= count; j++) {
                    int next = j == count ? chain.get(k) : addPoint(p[0] + (q[0] - p[0]) * j / count, p[1] + (q[1] - p[1]) * j / count, false);
                    if (next != previous) {
                        pieces.add(new int[] {previous, next});
                    }
                    previous = next;
                }
            }
        }
        List<int[]> triangles = triangulate();
        if (Double.isInfinite(step) || triangles.isEmpty()) {
            return triangles;
        }
        // Lattice points inside the domain, away from the segments and the existing points
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (double[] p : points) {
            minX = Math.min(minX, p[0]);
            minY = Math.min(minY, p[1]);
            maxX = Math.max(maxX, p[0]);
            maxY = Math.max(maxY, p[1]);
        }
        List<int[]> domain = triangles;
        int row = 0;
        for (double y = minY + step * Math.sqrt(3.0) / 4.0; y < maxY; y += step * Math.sqrt(3.0) / 2.0, row++) {
            for (double x = minX + (row % 2 == 0 ? step / 2.0 : step); x < maxX; x += step) {
                double[] p = {x, y};
                if (contains(domain, p) && distanceToPieces(p) >= step / 2.0 && distanceToPoints(p) >= step / 2.0) {
                    addPoint(x, y, false);
                }
            }
        }
        // Centroids of the triangles still too large
        for (int round = 0; round < 20; round++) {
            triangles = triangulate();
            boolean added = false;
            for (int[] t : triangles) {
                if (area(t) > maxArea) {
                    double[] a = points.get(t[0]), b = points.get(t[1]), c = points.get(t[2]);
                    addPoint((a[0] + b[0] + c[0]) / 3.0, (a[1] + b[1] + c[1]) / 3.0, false);
                    added = true;
                }
            }
            if (!added) {
                break;
            }
        }
        return triangles;
    }

    /** Conforming Delaunay triangulation of the points and pieces, without the triangles outside or in holes. */
    private List<int[]> triangulate() {
        List<Coordinate> sites = new ArrayList<>();
        for (double[] p : points) {
            sites.add(new Coordinate(p[0], p[1]));
        }
        List<LineString> constraints = new ArrayList<>();
        for (int[] piece : pieces) {
            constraints.add(FACTORY.createLineString(new Coordinate[] {sites.get(piece[0]), sites.get(piece[1])}));
        }
        ConformingDelaunayTriangulationBuilder builder = new ConformingDelaunayTriangulationBuilder();
        builder.setSites(FACTORY.createMultiPointFromCoords(sites.toArray(new Coordinate[0])));
        builder.setConstraints(FACTORY.createMultiLineString(constraints.toArray(new LineString[0])));
        Geometry result = builder.getTriangles(FACTORY);
        List<int[]> triangles = new ArrayList<>();
        for (int i = 0; i < result.getNumGeometries(); i++) {
            Coordinate[] c = result.getGeometryN(i).getCoordinates();
            int[] t = {addPoint(c[0].x, c[0].y, false), addPoint(c[1].x, c[1].y, false), addPoint(c[2].x, c[2].y, false)};
            triangles.add(signedArea(t) < 0 ? new int[] {t[0], t[2], t[1]} : t);
        }
        // Triangles sharing each edge
        Map<Long, List<Integer>> edges = new HashMap<>();
        for (int i = 0; i < triangles.size(); i++) {
            for (int k = 0; k < 3; k++) {
                edges.computeIfAbsent(edgeKey(triangles.get(i)[k], triangles.get(i)[(k + 1) % 3]), key -> new ArrayList<>()).add(i);
            }
        }
        // Infection from the hull edges that are not segments and from the holes, stopped by the segments
        boolean[] infected = new boolean[triangles.size()];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        for (int i = 0; i < triangles.size(); i++) {
            int[] t = triangles.get(i);
            for (int k = 0; k < 3; k++) {
                if (edges.get(edgeKey(t[k], t[(k + 1) % 3])).size() == 1 && !isOnPiece(t[k], t[(k + 1) % 3]) && !infected[i]) {
                    infected[i] = true;
                    queue.add(i);
                }
            }
            for (double[] hole : holes) {
                if (!infected[i] && contains(List.<int[]>of(t), hole)) {
                    infected[i] = true;
                    queue.add(i);
                }
            }
        }
        while (!queue.isEmpty()) {
            int[] t = triangles.get(queue.poll());
            for (int k = 0; k < 3; k++) {
                if (!isOnPiece(t[k], t[(k + 1) % 3])) {
                    for (int neighbour : edges.get(edgeKey(t[k], t[(k + 1) % 3]))) {
                        if (!infected[neighbour]) {
                            infected[neighbour] = true;
                            queue.add(neighbour);
                        }
                    }
                }
            }
        }
        List<int[]> kept = new ArrayList<>();
        for (int i = 0; i < triangles.size(); i++) {
            if (!infected[i] && signedArea(triangles.get(i)) > 0) {
                kept.add(triangles.get(i));
            }
        }
        return kept;
    }

    private static long edgeKey(int i, int j) {
        return ((long) Math.min(i, j) << 32) | Math.max(i, j);
    }

    /** Whether the edge between two points lies along a piece of segment. */
    private boolean isOnPiece(int i, int j) {
        return onPiece.computeIfAbsent(edgeKey(i, j), key -> {
            double[] p = points.get(i), q = points.get(j);
            for (int[] piece : pieces) {
                double[] a = points.get(piece[0]), b = points.get(piece[1]);
                if (Math.max(p[0], q[0]) >= Math.min(a[0], b[0]) - tolerance && Math.min(p[0], q[0]) <= Math.max(a[0], b[0]) + tolerance
                        && Math.max(p[1], q[1]) >= Math.min(a[1], b[1]) - tolerance && Math.min(p[1], q[1]) <= Math.max(a[1], b[1]) + tolerance
                        && !Double.isNaN(parameterOn(p, a, b)) && !Double.isNaN(parameterOn(q, a, b))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Parameter of the point along [a, b] if it lies on that segment (ends included), NaN otherwise. */
    private double parameterOn(double[] p, double[] a, double[] b) {
        double dx = b[0] - a[0], dy = b[1] - a[1];
        double length2 = dx * dx + dy * dy;
        double t = ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / length2;
        double distance = Math.abs((p[0] - a[0]) * dy - (p[1] - a[1]) * dx) / Math.sqrt(length2);
        double margin = tolerance / Math.sqrt(length2);
        return distance <= tolerance && t >= -margin && t <= 1 + margin ? Math.min(1, Math.max(0, t)) : Double.NaN;
    }

    private double distanceToPieces(double[] p) {
        double min = Double.POSITIVE_INFINITY;
        for (int[] piece : pieces) {
            double[] a = points.get(piece[0]), b = points.get(piece[1]);
            double dx = b[0] - a[0], dy = b[1] - a[1];
            double t = Math.max(0, Math.min(1, ((p[0] - a[0]) * dx + (p[1] - a[1]) * dy) / (dx * dx + dy * dy)));
            min = Math.min(min, Math.hypot(p[0] - a[0] - t * dx, p[1] - a[1] - t * dy));
        }
        return min;
    }

    private double distanceToPoints(double[] p) {
        double min = Double.POSITIVE_INFINITY;
        for (double[] q : points) {
            min = Math.min(min, Math.hypot(p[0] - q[0], p[1] - q[1]));
        }
        return min;
    }

    /** Whether the point lies in one of the (counterclockwise) triangles. */
    private boolean contains(List<int[]> triangles, double[] p) {
        for (int[] t : triangles) {
            boolean inside = true;
            for (int k = 0; k < 3 && inside; k++) {
                double[] a = points.get(t[k]), b = points.get(t[(k + 1) % 3]);
                inside = (b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]) >= 0;
            }
            if (inside) {
                return true;
            }
        }
        return false;
    }

    private double signedArea(int[] t) {
        double[] a = points.get(t[0]), b = points.get(t[1]), c = points.get(t[2]);
        return ((b[0] - a[0]) * (c[1] - a[1]) - (c[0] - a[0]) * (b[1] - a[1])) / 2.0;
    }

    private double area(int[] t) {
        return Math.abs(signedArea(t));
    }
}
