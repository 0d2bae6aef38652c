/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its socket front end,
 * started as "kernel_ldk.exe <port>". It listens on that port of localhost; on each connection it reads
 * calculations (int 13, then the data written by evrilio.talren.kernel.ProjectEncoder, big-endian) until the
 * connection closes, computes every surface of the situation's search with the core (SlopeModel, CircleSearch,
 * StabilityCore, SpiralCore), sends progress messages (int 14, int 0, int situation serial, [int iteration rank], double
 * percentage, [double convergence rate, double x]) and then the results (int 14, int 1, then the block read by
 * evrilio.talren.kernel.ResultDecoder: the circles of the search, or the situation's polygonal surface, that cut a
 * sliding mass, with a safety factor up to 1000, by Fellenius', Bishop's or the perturbation method (StabilityCore);
 * for yield design the log spirals of SpiralCore, whose progress messages carry the iteration on XF when XF is
 * sought). Input that it can't take (unknown protocol version, end mark missing, a polygonal surface whose abscissas
 * don't increase, a search that leaves no surface) gets the protocol error message (int 14, int -2); a failure of the
 * computation gets the internal error (int 14, int -1), a lack of memory the message -4.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import standin.StabilityCore.Circle;
import standin.StabilityCore.Result;
import standin.StabilityCore.Surface;

/** Socket front end of the engine stand-in. */
public final class SocketMode {

    /** Input protocol version. */
    static final int INPUT_VERSION = 13;
    /** Output protocol version. */
    private static final int OUTPUT_VERSION = 14;
    /** End mark of the input. */
    private static final int END_MARK = 0x54414C36;
    /** Safety factors above this one (circles barely cutting a flat ground) are not reported. */
    static final double MAXIMAL_FACTOR = 1000.;

    /** Input that the stand-in can't take. */
    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String message) {
            super(message);
        }
    }

    /** A calculation read from the socket. */
    static final class Job {
        final SlopeModel model = new SlopeModel();
        int serial;
        int method;
        int surfaceType;
        int searchType;
        boolean extendedProgress;
        int hydraulic;
        double[] passagePoint;
        int intervalCount;
        double incrementOnRadius;
        int radiusCount;
        double x0, y0, dx, dy, angleX, angleY;
        int nx, ny;
        /** Points of the polygonal surface: x, y, pore pressure. */
        double[][] polygon;
        /** Interval points of yield design: left x, y, right x, y of the input, then of the output. */
        final double[] intervals = new double[8];
        int inputDivisions, outputDivisions;
        double xf;
        int scanType;
        double centerAngle;
        double accuracy;
        boolean xfAutomatic;
    }

    private SocketMode() {
    }

    /**
     * Serves calculations on a port until the process is ended.
     * @param port the local port
     * @throws IOException if the port can't be listened to
     */
    public static void serve(int port) throws IOException {
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            for (;;) {
                try (Socket socket = server.accept()) {
                    handle(new DataInputStream(new BufferedInputStream(socket.getInputStream())),
                        new DataOutputStream(new BufferedOutputStream(socket.getOutputStream())));
                } catch (IOException e) {
                    System.err.println("kernel_ldk stand-in: " + e);
                }
            }
        }
    }

    /** Reads and answers calculations until the end of the input. */
    static void handle(DataInputStream in, DataOutputStream out) throws IOException {
        for (;;) {
            int version;
            try {
                version = in.readInt();
            } catch (EOFException e) {
                return;
            }
            Job job;
            try {
                if (version != INPUT_VERSION) {
                    throw new Refused("input protocol version " + version);
                }
                job = read(in);
            } catch (Refused e) {
                System.err.println("kernel_ldk stand-in: refused: " + e.getMessage());
                message(out, -2);
                // la suite du flux ne peut plus être lue
                return;
            }
            try {
                check(job);
                compute(job, out);
            } catch (Refused e) {
                System.err.println("kernel_ldk stand-in: refused: " + e.getMessage());
                message(out, -2);
            } catch (OutOfMemoryError e) {
                message(out, -4);
            } catch (RuntimeException e) {
                e.printStackTrace();
                message(out, -1);
            }
        }
    }

    /** Sends a message without content. */
    private static void message(DataOutputStream out, int type) throws IOException {
        out.writeInt(OUTPUT_VERSION);
        out.writeInt(type);
        out.flush();
    }

    /** Reads the data of a calculation. */
    static Job read(DataInputStream in) throws IOException, Refused {
        Job job = new Job();
        SlopeModel model = job.model;
        job.serial = in.readInt();
        job.method = in.readInt();
        job.surfaceType = in.readInt();
        job.searchType = in.readInt();
        job.extendedProgress = in.readInt() != 0;
        model.sliceCount = in.readInt();
        double passageX = in.readDouble(), passageY = in.readDouble();
        job.passagePoint = job.searchType == 1 ? new double[] { passageX, passageY } : null;
        in.readDouble(); // abscisse limite d'émergence
        job.intervalCount = in.readInt();
        job.incrementOnRadius = in.readDouble();
        job.radiusCount = in.readInt();
        job.x0 = in.readDouble();
        job.y0 = in.readDouble();
        job.nx = in.readInt();
        job.ny = in.readInt();
        job.dx = in.readDouble();
        job.dy = in.readDouble();
        job.angleX = in.readDouble();
        job.angleY = in.readDouble();
        job.polygon = points(in, 3);
        for (int i = 0; i < 8; i++) {
            job.intervals[i] = in.readDouble();
        }
        job.inputDivisions = in.readInt();
        job.outputDivisions = in.readInt();
        job.xf = in.readDouble();
        job.scanType = in.readInt();
        job.centerAngle = in.readDouble();
        job.accuracy = in.readDouble();
        job.xfAutomatic = in.readInt() != 0;
        model.gammaPl = in.readDouble();
        model.ah = in.readDouble();
        model.av = in.readDouble();
        model.waterUnitWeight = in.readDouble();
        int layerCount = count(in);
        for (int i = 0; i < layerCount; i++) {
            model.layers.add(new SlopeModel.Layer(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble()));
        }
        int zoneCount = count(in);
        for (int i = 0; i < zoneCount; i++) {
            int layer = in.readInt();
            if (layer < -1 || layer >= layerCount) {
                throw new Refused("layer " + layer);
            }
            SlopeModel.Zone zone = new SlopeModel.Zone(layer, in.readInt() != 0);
            int ringCount = count(in);
            for (int j = 0; j < ringCount; j++) {
                zone.rings.add(points(in));
            }
            model.zones.add(zone);
        }
        model.surface = points(in);
        job.hydraulic = in.readInt();
        model.waterMode = job.hydraulic;
        model.waterTable = points(in);
        model.waterBottom = points(in);
        model.externalWater = points(in);
        int triangleCount = count(in);
        for (int i = 0; i < triangleCount; i++) {
            double[] triangle = new double[9];
            for (int j = 0; j < 9; j++) {
                triangle[j] = in.readDouble();
            }
            model.triangles.add(triangle);
        }
        int loadCount = count(in);
        for (int i = 0; i < loadCount; i++) {
            int kind = in.readInt();
            int size = kind == 0 ? 7 : kind == 1 ? 4 : kind == 2 ? 3 : -1;
            if (size < 0) {
                throw new Refused("load kind " + kind);
            }
            double[] values = new double[size];
            for (int j = 0; j < size; j++) {
                values[j] = in.readDouble();
            }
            (kind == 0 ? model.distributedLoads : kind == 1 ? model.pointLoads : model.moments).add(values);
        }
        int reinforcementCount = count(in);
        for (int i = 0; i < reinforcementCount; i++) {
            in.readInt(); // sorte
            double[] values = new double[6];
            for (int j = 0; j < 6; j++) {
                values[j] = in.readDouble();
            }
            model.reinforcements.add(values);
        }
        if (in.readInt() != END_MARK) {
            throw new Refused("end mark missing");
        }
        return job;
    }

    /** Reads a count. */
    private static int count(DataInputStream in) throws IOException, Refused {
        int count = in.readInt();
        if (count < 0 || count > 10_000_000) {
            throw new Refused("count " + count);
        }
        return count;
    }

    /** Reads a count of points, then their (x, y). */
    private static double[][] points(DataInputStream in) throws IOException, Refused {
        return points(in, 2);
    }

    /** Reads a count of points, then their values. */
    private static double[][] points(DataInputStream in, int size) throws IOException, Refused {
        double[][] points = new double[count(in)][size];
        for (double[] point : points) {
            for (int j = 0; j < size; j++) {
                point[j] = in.readDouble();
            }
        }
        return points;
    }

    /** Refuses what the core does not compute. */
    static void check(Job job) throws Refused {
        if (job.method < SlopeModel.FELLENIUS || job.method > SlopeModel.YIELD_DESIGN) {
            throw new Refused("calculation method " + job.method);
        }
        if (job.surfaceType < 0 || job.surfaceType > 2) {
            throw new Refused("failure surface type " + job.surfaceType);
        }
        if (job.method != SlopeModel.YIELD_DESIGN && job.surfaceType == 2 && new StabilityCore.Polyline(job.polygon).span(job.model) == null) {
            throw new Refused("polygonal surface whose abscissas don't increase or that reaches the substratum");
        }
        if (job.hydraulic < SlopeModel.NO_WATER || job.hydraulic > SlopeModel.ALONG_SURFACE) {
            throw new Refused("hydraulic conditions " + job.hydraulic);
        }
        if (job.model.layers.isEmpty() || job.model.zones.isEmpty() || job.model.surface.length < 2) {
            throw new Refused("no soil");
        }
        job.model.method = job.method;
    }

    /** The surfaces of the situation's search: its circles, or its polygonal surface. */
    static List<? extends Surface> surfaces(Job job) {
        if (job.surfaceType == 2) {
            return List.of(new StabilityCore.Polyline(job.polygon));
        }
        return job.surfaceType == 0
            ? CircleSearch.automatic(job.model, job.intervalCount, job.incrementOnRadius)
            : CircleSearch.grid(job.model, job.x0, job.y0, job.nx, job.ny, job.dx, job.dy, job.angleX, job.angleY,
                job.incrementOnRadius, job.radiusCount, job.passagePoint);
    }

    /** Sends a progress message; the extended one carries the iteration, the convergence rate and x. */
    private static void progress(Job job, DataOutputStream out, int iteration, double percent, double convergence, double x) throws IOException {
        out.writeInt(OUTPUT_VERSION);
        out.writeInt(0);
        out.writeInt(job.serial);
        if (job.extendedProgress) {
            out.writeInt(iteration);
        }
        out.writeDouble(percent);
        if (job.extendedProgress) {
            out.writeDouble(convergence);
            out.writeDouble(x);
        }
        out.flush();
    }

    /** Computes the surfaces of the search, sends the progress and the results. */
    private static void compute(Job job, DataOutputStream out) throws IOException, Refused {
        long start = System.currentTimeMillis();
        if (job.method == SlopeModel.YIELD_DESIGN) {
            List<SpiralCore.Spiral> spirals = SpiralCore.search(job, (iteration, percent, convergence, xf) ->
                progress(job, out, iteration, percent, convergence, xf));
            spirals.removeIf(spiral -> !(spiral.totalF <= MAXIMAL_FACTOR));
            if (spirals.isEmpty()) {
                throw new Refused("search that leaves no surface");
            }
            int critical = -1;
            for (int i = 0; i < spirals.size(); i++) {
                critical = critical < 0 || spirals.get(i).totalF < spirals.get(critical).totalF ? i : critical;
            }
            header(job, out, start, 2, spirals.size());
            for (int i = 0; i < spirals.size(); i++) {
                SpiralCore.Spiral spiral = spirals.get(i);
                factors(out, i, spiral.soilF, spiral.loadF, spiral.totalF);
                out.writeDouble(spiral.pole[0]);
                out.writeDouble(spiral.pole[1]);
                out.writeDouble(spiral.angle);
                out.writeDouble(spiral.drivingMoment);
                out.writeDouble(spiral.accuracy);
                points(out, spiral.points);
                tensions(out, spiral.tensions);
            }
            out.writeInt(critical);
            out.writeInt(0);
            out.flush();
            return;
        }
        List<? extends Surface> surfaces = surfaces(job);
        Surface[] computed = new Surface[surfaces.size()];
        Result[] results = new Result[surfaces.size()];
        int count = 0, critical = -1, lastPercent = -1;
        for (int i = 0; i < surfaces.size(); i++) {
            Result result = StabilityCore.compute(job.model, surfaces.get(i));
            if (result != null && result.totalF <= MAXIMAL_FACTOR) {
                computed[count] = surfaces.get(i);
                results[count] = result;
                if (critical < 0 || result.totalF < results[critical].totalF) {
                    critical = count;
                }
                count++;
            }
            int percent = (int) (100. * (i + 1) / surfaces.size());
            if (percent != lastPercent) {
                lastPercent = percent;
                progress(job, out, 0, percent, 0., 0.);
            }
        }
        if (count == 0) {
            throw new Refused("search that leaves no surface");
        }
        header(job, out, start, job.surfaceType == 2 ? 1 : 0, count);
        for (int i = 0; i < count; i++) {
            Result result = results[i];
            factors(out, i, result.soilF, result.loadF, result.totalF);
            out.writeDouble(result.lambda);
            out.writeDouble(result.mu);
            if (computed[i] instanceof Circle circle) {
                out.writeDouble(circle.xc);
                out.writeDouble(circle.yc);
                out.writeDouble(circle.r);
                out.writeDouble(result.drivingMoment);
            } else {
                points(out, job.polygon);
            }
            tensions(out, result.tensions);
        }
        out.writeInt(critical);
        List<double[]> slices = results[critical].slices;
        out.writeInt(slices.size());
        for (double[] slice : slices) {
            for (double value : slice) {
                out.writeDouble(value);
            }
        }
        out.flush();
    }

    /** Writes the header of the results: serial, duration, kind of surfaces, count. */
    private static void header(Job job, DataOutputStream out, long start, int kind, int count) throws IOException {
        out.writeInt(OUTPUT_VERSION);
        out.writeInt(1);
        out.writeInt(job.serial);
        out.writeInt((int) (System.currentTimeMillis() - start));
        out.writeInt(kind);
        out.writeInt(count);
    }

    /** Writes the number and the safety factors of a surface (rank from 0), computed. */
    private static void factors(DataOutputStream out, int rank, double soilF, double loadF, double totalF) throws IOException {
        out.writeInt(rank + 1);
        out.writeDouble(soilF);
        out.writeDouble(loadF);
        out.writeDouble(totalF);
        out.writeInt(0);
    }

    /** Writes a count of points, then their x, y. */
    private static void points(DataOutputStream out, double[][] points) throws IOException {
        out.writeInt(points.length);
        for (double[] point : points) {
            out.writeDouble(point[0]);
            out.writeDouble(point[1]);
        }
    }

    /** Writes the reinforcement tensions. */
    private static void tensions(DataOutputStream out, List<double[]> tensions) throws IOException {
        out.writeInt(tensions.size());
        for (double[] tension : tensions) {
            out.writeInt((int) tension[0]);
            out.writeDouble(tension[1]);
            out.writeInt(1);
            out.writeInt(0);
        }
    }
}
