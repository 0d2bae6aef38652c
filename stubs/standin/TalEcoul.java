/*
 * Stand-in for TalEcoul.exe, the outside steady seepage solver that Talren's pore-pressure mesh task
 * (gui.task.InterstitialPressureMeshCalculationTask) starts with no argument. It reads "inputMesh.txt"
 * in the working directory (first line: the quoted path of the <serial>.mcdo file), then the .mcdo file:
 * the nodes (x, y), the six-node triangles (corners, mid-sides 1-2, 2-3, 3-1, soil layer index), the
 * permeabilities kx, ky of the soil layers, the imposed hydraulic heads (node index, head) and the free
 * flow edges (triangle index, edge code 0, 1, 2) where water may seep out.
 * It solves the steady flow for real: Laplace's equation div(k grad h) = 0 with linear triangular finite
 * elements (each six-node triangle split into four), the imposed heads as Dirichlet conditions and no flow
 * elsewhere. The free surface is found by iterations: elements whose mean pressure is negative get their
 * permeability reduced (unsaturated soil) and free flow nodes where the head exceeds the elevation become
 * seepage nodes (h = y) until they would draw water in. It writes <serial>.TRes beside the .mcdo file:
 * version, iteration count (101 when not converged), then per node its index, x, y, head and pressure
 * u = 10 kN/m3 x (h - y), then per triangle the Darcy velocities along x, then along y, at its six nodes.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** Steady seepage solver on a six-node triangle mesh. */
public final class TalEcoul {

    /** Unit weight of water (kN/m3) giving the pressures from the heads. */
    private static final double WATER_UNIT_WEIGHT = 10.0;
    /** Permeability factor of the unsaturated elements. */
    private static final double UNSATURATED_FACTOR = 1e-3;
    private static final int MAX_ITERATIONS = 100;
    /** Corner and mid-side local nodes of the four linear triangles of a six-node triangle. */
    private static final int[][] SUB_TRIANGLES = {{0, 3, 5}, {3, 1, 4}, {5, 4, 2}, {3, 4, 5}};

    private TalEcoul() {
    }

    /**
     * @param args none
     * @throws IOException if the files can't be read or written
     */
    public static void main(String[] args) throws IOException {
        String mcdoPath;
        try (BufferedReader reader = new BufferedReader(new FileReader("inputMesh.txt"))) {
            mcdoPath = reader.readLine().trim().replace("\"", "");
        }
        StreamTokenizer in = new StreamTokenizer(new BufferedReader(new FileReader(mcdoPath)));
        in.resetSyntax();
        in.wordChars(33, 255);
        in.whitespaceChars(0, 32);
        int nodeCount = nextInt(in);
        double[] x = new double[nodeCount], y = new double[nodeCount];
        for (int i = 0; i < nodeCount; i++) {
            x[i] = next(in);
            y[i] = next(in);
        }
        int triangleCount = nextInt(in);
        int[][] triangles = new int[triangleCount][6];
        int[] layers = new int[triangleCount];
        for (int t = 0; t < triangleCount; t++) {
            for (int k = 0; k < 6; k++) {
                triangles[t][k] = nextInt(in);
            }
            layers[t] = nextInt(in);
        }
        int layerCount = nextInt(in);
        double[][] permeabilities = new double[layerCount][2];
        double kMax = 0;
        for (int l = 0; l < layerCount; l++) {
            permeabilities[l][0] = next(in);
            permeabilities[l][1] = next(in);
            kMax = Math.max(kMax, Math.max(permeabilities[l][0], permeabilities[l][1]));
        }
        int headCount = nextInt(in);
        boolean[] imposed = new boolean[nodeCount];
        double[] h = new double[nodeCount];
        double headSum = 0;
        for (int i = 0; i < headCount; i++) {
            int node = nextInt(in);
            imposed[node] = true;
            h[node] = next(in);
            headSum += h[node];
        }
        boolean[] freeFlow = new boolean[nodeCount];
        int edgeCount = nextInt(in);
        for (int i = 0; i < edgeCount; i++) {
            int[] triangle = triangles[nextInt(in)];
            int code = nextInt(in);
            freeFlow[triangle[code]] = freeFlow[triangle[(code + 1) % 3]] = freeFlow[triangle[3 + code]] = true;
        }
        System.out.println("TalEcoul stand-in: " + nodeCount + " nodes, " + triangleCount + " triangles, " + headCount
                + " imposed heads, " + edgeCount + " free flow edges");

        // Linear sub-triangles: nodes, conductivities, gradients of the shape functions
        int subCount = 4 * triangleCount;
        int[][] subNodes = new int[subCount][];
        double[][] gradX = new double[subCount][3], gradY = new double[subCount][3];
        double[][] base = new double[subCount][9];
        double[][] conductivity = new double[subCount][2];
        boolean[] connected = new boolean[nodeCount];
        for (int t = 0; t < triangleCount; t++) {
            double kx, ky;
            if (layers[t] >= 0 && layers[t] < layerCount) {
                kx = permeabilities[layers[t]][0];
                ky = permeabilities[layers[t]][1];
            } else {
                kx = ky = Arrays.stream(permeabilities).mapToDouble(k -> (k[0] + k[1]) / 2).average().orElse(1.0);
            }
            // a zero permeability would leave nodes without equation: it is kept far below the others
            double floor = kMax > 0 ? 1e-9 * kMax : 1.0;
            kx = kMax > 0 ? Math.max(kx, floor) : 1.0;
            ky = kMax > 0 ? Math.max(ky, floor) : 1.0;
            for (int s = 0; s < 4; s++) {
                int e = 4 * t + s;
                int[] n = new int[3];
                for (int k = 0; k < 3; k++) {
                    n[k] = triangles[t][SUB_TRIANGLES[s][k]];
                    connected[n[k]] = true;
                }
                subNodes[e] = n;
                conductivity[e][0] = kx;
                conductivity[e][1] = ky;
                double det = (x[n[1]] - x[n[0]]) * (y[n[2]] - y[n[0]]) - (x[n[2]] - x[n[0]]) * (y[n[1]] - y[n[0]]);
                for (int k = 0; k < 3; k++) {
                    int j = n[(k + 1) % 3], m = n[(k + 2) % 3];
                    gradX[e][k] = det == 0 ? 0 : (y[j] - y[m]) / det;
                    gradY[e][k] = det == 0 ? 0 : (x[m] - x[j]) / det;
                }
                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 3; j++) {
                        base[e][3 * i + j] = Math.abs(det) / 2 * (kx * gradX[e][i] * gradX[e][j] + ky * gradY[e][i] * gradY[e][j]);
                    }
                }
            }
        }

        // Sparse pattern (compressed rows) and the place of each local coefficient
        List<TreeSet<Integer>> neighbours = new ArrayList<>();
        for (int i = 0; i < nodeCount; i++) {
            neighbours.add(new TreeSet<>(List.of(i)));
        }
        for (int[] n : subNodes) {
            for (int a : n) {
                for (int b : n) {
                    neighbours.get(a).add(b);
                }
            }
        }
        int[] rowStart = new int[nodeCount + 1];
        for (int i = 0; i < nodeCount; i++) {
            rowStart[i + 1] = rowStart[i] + neighbours.get(i).size();
        }
        int[] columns = new int[rowStart[nodeCount]];
        for (int i = 0, p = 0; i < nodeCount; i++) {
            for (int j : neighbours.get(i)) {
                columns[p++] = j;
            }
        }
        int[][] places = new int[subCount][9];
        for (int e = 0; e < subCount; e++) {
            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 3; j++) {
                    int row = subNodes[e][i];
                    places[e][3 * i + j] = Arrays.binarySearch(columns, rowStart[row], rowStart[row + 1], subNodes[e][j]);
                }
            }
        }

        // Iterations on the unsaturated elements and the seepage nodes
        double initialHead = headCount > 0 ? headSum / headCount : 0;
        for (int i = 0; i < nodeCount; i++) {
            if (!imposed[i]) {
                h[i] = connected[i] ? (headCount > 0 ? initialHead : y[i]) : y[i];
            }
        }
        double[] factors = new double[subCount];
        Arrays.fill(factors, 1.0);
        boolean[] seepage = new boolean[nodeCount];
        double[] values = new double[columns.length];
        int iterations = MAX_ITERATIONS + 1;
        for (int iteration = 1; iteration <= MAX_ITERATIONS; iteration++) {
            Arrays.fill(values, 0);
            for (int e = 0; e < subCount; e++) {
                for (int k = 0; k < 9; k++) {
                    values[places[e][k]] += factors[e] * base[e][k];
                }
            }
            boolean[] fixed = new boolean[nodeCount];
            for (int i = 0; i < nodeCount; i++) {
                fixed[i] = imposed[i] || seepage[i] || !connected[i];
                if (seepage[i] && !imposed[i]) {
                    h[i] = y[i];
                }
            }
            solve(rowStart, columns, values, fixed, h);
            boolean changed = false;
            double scale = 1e-9 * (1 + Arrays.stream(h).map(Math::abs).max().orElse(0));
            for (int i = 0; i < nodeCount; i++) {
                if (!freeFlow[i] || imposed[i] || !connected[i]) {
                    continue;
                }
                if (seepage[i]) {
                    // flow coming in through a seepage node: it is released
                    double inflow = 0, diagonal = 0;
                    for (int p = rowStart[i]; p < rowStart[i + 1]; p++) {
                        inflow += values[p] * h[columns[p]];
                        diagonal = columns[p] == i ? values[p] : diagonal;
                    }
                    if (inflow > diagonal * scale) {
                        seepage[i] = false;
                        changed = true;
                    }
                } else if (h[i] > y[i] + scale) {
                    seepage[i] = true;
                    changed = true;
                }
            }
            for (int e = 0; e < subCount; e++) {
                int[] n = subNodes[e];
                double pressureHead = (h[n[0]] - y[n[0]] + h[n[1]] - y[n[1]] + h[n[2]] - y[n[2]]) / 3;
                double factor = pressureHead >= 0 ? 1.0 : UNSATURATED_FACTOR;
                changed |= factor != factors[e];
                factors[e] = factor;
            }
            if (!changed) {
                iterations = iteration;
                break;
            }
        }
        System.out.println("TalEcoul stand-in: " + (iterations <= MAX_ITERATIONS ? "converged in " + iterations + " iterations" : "not converged"));

        // Darcy velocities at the six nodes of each triangle, averaged over its linear sub-triangles
        double[][] flowX = new double[triangleCount][6], flowY = new double[triangleCount][6];
        int[][] sharing = new int[triangleCount][6];
        for (int e = 0; e < subCount; e++) {
            int t = e / 4;
            double dhx = 0, dhy = 0;
            for (int k = 0; k < 3; k++) {
                dhx += gradX[e][k] * h[subNodes[e][k]];
                dhy += gradY[e][k] * h[subNodes[e][k]];
            }
            for (int k = 0; k < 3; k++) {
                int local = SUB_TRIANGLES[e % 4][k];
                flowX[t][local] -= factors[e] * conductivity[e][0] * dhx;
                flowY[t][local] -= factors[e] * conductivity[e][1] * dhy;
                sharing[t][local]++;
            }
        }

        String resultPath = mcdoPath.substring(0, mcdoPath.length() - ".mcdo".length()) + ".TRes";
        try (PrintWriter out = new PrintWriter(resultPath)) {
            out.println("stand-in 1.0");
            out.println(iterations);
            out.println("Noeud X Y Potentiel Pression");
            out.println(nodeCount + " 5");
            for (int i = 0; i < nodeCount; i++) {
                out.println(i + 1);
                out.println(x[i]);
                out.println(y[i]);
                out.println(h[i]);
                out.println(WATER_UNIT_WEIGHT * (h[i] - y[i]));
            }
            for (double[][] flows : new double[][][] {flowX, flowY}) {
                out.println(flows == flowX ? "Debits X" : "Debits Y");
                out.println(triangleCount + " 6");
                for (int t = 0; t < triangleCount; t++) {
                    for (int k = 0; k < 6; k++) {
                        out.println(flows[t][k] / Math.max(1, sharing[t][k]));
                    }
                }
            }
        }
    }

    /**
     * Solves the rows of the free nodes by preconditioned conjugate gradients, the fixed nodes keeping
     * their heads; the heads of the free nodes are the starting point and receive the solution.
     */
    private static void solve(int[] rowStart, int[] columns, double[] values, boolean[] fixed, double[] h) {
        int n = fixed.length;
        double[] residual = new double[n], diagonal = new double[n], z = new double[n], direction = new double[n], product = new double[n];
        double norm = 0;
        for (int i = 0; i < n; i++) {
            if (fixed[i]) {
                continue;
            }
            for (int p = rowStart[i]; p < rowStart[i + 1]; p++) {
                residual[i] -= values[p] * h[columns[p]];
                if (columns[p] == i) {
                    diagonal[i] = values[p];
                }
                if (fixed[columns[p]]) {
                    norm += Math.abs(values[p] * h[columns[p]]);
                }
            }
        }
        double tolerance = 1e-12 * Math.max(norm, 1e-300);
        double rz = 0;
        for (int i = 0; i < n; i++) {
            z[i] = fixed[i] || diagonal[i] == 0 ? 0 : residual[i] / diagonal[i];
            direction[i] = z[i];
            rz += residual[i] * z[i];
        }
        for (int step = 0; step < 10 * n + 100 && Math.sqrt(Arrays.stream(residual).map(r -> r * r).sum()) > tolerance; step++) {
            double pAp = 0;
            for (int i = 0; i < n; i++) {
                product[i] = 0;
                if (!fixed[i]) {
                    for (int p = rowStart[i]; p < rowStart[i + 1]; p++) {
                        if (!fixed[columns[p]]) {
                            product[i] += values[p] * direction[columns[p]];
                        }
                    }
                }
                pAp += direction[i] * product[i];
            }
            if (pAp <= 0) {
                break;
            }
            double alpha = rz / pAp, rzNew = 0;
            for (int i = 0; i < n; i++) {
                h[i] += fixed[i] ? 0 : alpha * direction[i];
                residual[i] -= alpha * product[i];
                z[i] = fixed[i] || diagonal[i] == 0 ? 0 : residual[i] / diagonal[i];
                rzNew += residual[i] * z[i];
            }
            for (int i = 0; i < n; i++) {
                direction[i] = z[i] + rzNew / rz * direction[i];
            }
            rz = rzNew;
        }
    }

    private static double next(StreamTokenizer in) throws IOException {
        in.nextToken();
        return Double.parseDouble(in.sval);
    }

    private static int nextInt(StreamTokenizer in) throws IOException {
        return (int) next(in);
    }
}
