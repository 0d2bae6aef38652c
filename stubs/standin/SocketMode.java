/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its socket front end,
 * started as "kernel_ldk.exe <port>". It listens on that port of localhost; on each connection it reads
 * calculations (int 13, then the data written by evrilio.talren.kernel.ProjectEncoder, big-endian) until the
 * connection closes, computes every circle of the situation's search with the core (SlopeModel, CircleSearch,
 * StabilityCore), sends progress messages (int 14, int 0, int situation serial, [int iteration rank], double
 * percentage, [double convergence rate, double x]) and then the results (int 14, int 1, then the block read by
 * evrilio.talren.kernel.ResultDecoder: the circles that cut a sliding mass, with a safety factor up to 1000). Input that it can't take (unknown protocol version, end mark missing,
 * polygonal surfaces, yield design, the perturbation method, pore pressures given along the failure surface) gets
 * the protocol error message (int 14, int -2); a failure of the computation gets the internal error (int 14,
 * int -1), a lack of memory the message -4.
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
        points(in); // surface polygonale
        for (int i = 0; i < 8; i++) {
            in.readDouble(); // intervalles d'entrée et de sortie (calcul à la rupture)
        }
        in.readInt();
        in.readInt();
        in.readDouble(); // XF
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
        model.waterMode = job.hydraulic == 1 ? SlopeModel.WATER_TABLE : job.hydraulic == 2 ? SlopeModel.PRESSURE_MESH : SlopeModel.NO_WATER;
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
        double[][] points = new double[count(in)][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[] { in.readDouble(), in.readDouble() };
        }
        return points;
    }

    /** Refuses what the core does not compute. */
    static void check(Job job) throws Refused {
        if (job.method != SlopeModel.FELLENIUS && job.method != SlopeModel.BISHOP) {
            throw new Refused("calculation method " + job.method);
        }
        if (job.surfaceType != 0 && job.surfaceType != 1) {
            throw new Refused("failure surface type " + job.surfaceType);
        }
        if (job.hydraulic < 0 || job.hydraulic > 2) {
            throw new Refused("hydraulic conditions " + job.hydraulic);
        }
        if (job.model.layers.isEmpty() || job.model.zones.isEmpty() || job.model.surface.length < 2) {
            throw new Refused("no soil");
        }
        job.model.method = job.method;
    }

    /** The circles of the situation's search. */
    static List<Circle> circles(Job job) {
        return job.surfaceType == 0
            ? CircleSearch.automatic(job.model, job.intervalCount, job.incrementOnRadius)
            : CircleSearch.grid(job.model, job.x0, job.y0, job.nx, job.ny, job.dx, job.dy, job.angleX, job.angleY,
                job.incrementOnRadius, job.radiusCount, job.passagePoint);
    }

    /** Computes the circles of the search, sends the progress and the results. */
    private static void compute(Job job, DataOutputStream out) throws IOException {
        long start = System.currentTimeMillis();
        List<Circle> circles = circles(job);
        Circle[] computed = new Circle[circles.size()];
        Result[] results = new Result[circles.size()];
        int count = 0, critical = -1, lastPercent = -1;
        for (int i = 0; i < circles.size(); i++) {
            Result result = StabilityCore.compute(job.model, circles.get(i));
            if (result != null && result.totalF <= MAXIMAL_FACTOR) {
                computed[count] = circles.get(i);
                results[count] = result;
                if (critical < 0 || result.totalF < results[critical].totalF) {
                    critical = count;
                }
                count++;
            }
            int percent = (int) (100. * (i + 1) / circles.size());
            if (percent != lastPercent) {
                lastPercent = percent;
                out.writeInt(OUTPUT_VERSION);
                out.writeInt(0);
                out.writeInt(job.serial);
                if (job.extendedProgress) {
                    out.writeInt(0);
                }
                out.writeDouble(percent);
                if (job.extendedProgress) {
                    out.writeDouble(0.);
                    out.writeDouble(0.);
                }
                out.flush();
            }
        }
        out.writeInt(OUTPUT_VERSION);
        out.writeInt(1);
        out.writeInt(job.serial);
        out.writeInt((int) (System.currentTimeMillis() - start));
        out.writeInt(0);
        out.writeInt(count);
        for (int i = 0; i < count; i++) {
            Result result = results[i];
            out.writeInt(i + 1);
            out.writeDouble(result.soilF);
            out.writeDouble(result.loadF);
            out.writeDouble(result.totalF);
            out.writeInt(0);
            out.writeDouble(Double.NaN);
            out.writeDouble(Double.NaN);
            out.writeDouble(computed[i].xc);
            out.writeDouble(computed[i].yc);
            out.writeDouble(computed[i].r);
            out.writeDouble(result.drivingMoment);
            out.writeInt(result.tensions.size());
            for (double[] tension : result.tensions) {
                out.writeInt((int) tension[0]);
                out.writeDouble(tension[1]);
                out.writeInt(1);
                out.writeInt(0);
            }
        }
        out.writeInt(critical);
        List<double[]> slices = critical < 0 ? List.of() : results[critical].slices;
        out.writeInt(slices.size());
        for (double[] slice : slices) {
            for (double value : slice) {
                out.writeDouble(value);
            }
        }
        out.flush();
    }
}
