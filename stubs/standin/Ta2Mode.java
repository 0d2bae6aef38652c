/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its older file-driven
 * mode, "kernel_ldk.exe" started with no argument in the working folder (gui.task.KernelTask). It reads talren.fic
 * (first line: the path of the situation's files without extension, written by gui.task.InputFileWritingTask; a
 * second line, written by gui.task.KernelTask, asks for a wall's earth pressures), then <path>.ta2 (the
 * calculation's input as text, one value per line, "i <int>", "d <double>" or "s <text>", in the order of the socket
 * protocol: see evrilio.talren.file.TA2Encoder), has it computed by the socket front end's reading, checks and
 * computation (SocketMode, on streams in memory, so that both paths give the same results), and writes the results
 * as the text files that evrilio.talren.file's decoders read (a variability study that follows the situation's data
 * is computed by VariabilityRuns instead, which writes <path>.sty; a wall's data that follow them are computed by
 * WallCore, which writes <path>.pou for the earth pressures asked by talren.fic's second line, <path>.mur otherwise):
 *   <path>.rrp  count of surfaces, then per surface "C number Fsoil Fload F lambda mu xCentre yCentre radius
 *               drivingMoment" (circle), "P number Fsoil Fload F lambda mu k x1 y1 ... xk yk" (polygonal surface) or
 *               "S number Fsoil Fload F xPole yPole centreAngle drivingMoment accuracy k x1 y1 ... xk yk" (spiral:
 *               entry, construction points, exit), a trailing F when the safety factor is not computed
 *   <path>.cri  "number F" of the critical surface
 *   <path>.ren  "surfaceNumber reinforcementRank Tr ITR IPTR" per mobilized reinforcement tension (ranks from 1)
 *   <path>.tra  "surfaceNumber" and the 12 values of each slice of the critical surface (none for a spiral)
 * Exit code 0 on success; 1 if the files can't be read or written; otherwise the opposite of the engine's error
 * message type (2: input it can't take, 1 or 3: internal error, 4: out of memory).
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** File-driven mode of the engine stand-in. */
public final class Ta2Mode {

    /** Rank of the "extended progress" flag in the input (after the protocol version). */
    private static final int EXTENDED_PROGRESS_RANK = 5;

    private Ta2Mode() {
    }

    /**
     * Computes the situation named by talren.fic.
     * @param talrenFic the command file
     * @return the exit code
     */
    public static int run(File talrenFic) {
        try {
            List<String> command = Files.readAllLines(talrenFic.toPath(), StandardCharsets.UTF_8);
            if (command.isEmpty() || command.stream().skip(2).anyMatch(line -> !line.isBlank())) {
                System.err.println("kernel_ldk stand-in: " + (command.isEmpty() ? "empty talren.fic" : "unexpected lines in talren.fic"));
                return 2;
            }
            String path = command.get(0).trim();
            String wallCommand = command.size() > 1 ? command.get(1).trim() : "";
            ByteArrayOutputStream input = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(input);
            int rank = 0;
            boolean extendedProgress = false;
            for (String line : Files.readAllLines(new File(path + ".ta2").toPath(), StandardCharsets.UTF_8)) {
                String[] fields = line.trim().split(" ");
                if (fields.length == 2 && fields[0].equals("i")) {
                    int value = Integer.parseInt(fields[1]);
                    extendedProgress |= rank++ == EXTENDED_PROGRESS_RANK && value != 0;
                    data.writeInt(value);
                } else if (fields.length == 2 && fields[0].equals("d")) {
                    rank++;
                    data.writeDouble(Double.parseDouble(fields[1]));
                } else if (line.startsWith("s ")) {
                    rank++;
                    data.writeUTF(line.substring(2));
                } else if (!line.isBlank()) {
                    throw new IOException("unreadable line in " + path + ".ta2: " + line);
                }
            }
            DataInputStream reading = new DataInputStream(new ByteArrayInputStream(input.toByteArray()));
            if (reading.readInt() != SocketMode.INPUT_VERSION) {
                System.err.println("kernel_ldk stand-in: refused: input protocol version");
                return 2;
            }
            SocketMode.Job job = SocketMode.read(reading);
            reading.mark(4);
            if (reading.available() >= 4 && reading.readInt() == WallCore.WALL_MARK) {
                return wall(job.model, WallCore.read(reading), wallCommand, path);
            }
            reading.reset();
            if (!wallCommand.isEmpty()) {
                System.err.println("kernel_ldk stand-in: refused: earth pressures of a situation without a wall");
                return 2;
            }
            if (reading.available() > 0) {
                SocketMode.check(job);
                VariabilityRuns.run(job, reading, path);
                return 0;
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            SocketMode.handle(new DataInputStream(new ByteArrayInputStream(input.toByteArray())), new DataOutputStream(answer));
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(answer.toByteArray()));
            for (;;) {
                in.readInt(); // version du protocole de sortie
                int type = in.readInt();
                if (type == 1) {
                    writeResults(in, path);
                    return 0;
                } else if (type != 0) {
                    return -type;
                }
                in.readInt(); // numéro de série de la situation
                in.skipBytes(extendedProgress ? 4 + 3 * 8 : 8);
            }
        } catch (SocketMode.Refused e) {
            System.err.println("kernel_ldk stand-in: refused: " + e.getMessage());
            return 2;
        } catch (IOException | RuntimeException e) {
            System.err.println("kernel_ldk stand-in: " + e);
            return 1;
        }
    }

    /** Computes a wall's earth pressures (command "<type> <action rank or -1> <cohesion neutralized>") or its combinations. */
    private static int wall(SlopeModel model, WallCore.Wall wall, String command, String path) throws IOException {
        if (command.isEmpty()) {
            try (PrintWriter out = writer(path + ".mur")) {
                WallCore.wallCalculation(model, wall, out);
            }
            return 0;
        }
        String[] fields = command.split("\\s+");
        int action = fields.length == 3 && fields[1].matches("-?\\d+") ? Integer.parseInt(fields[1]) : -2;
        boolean passive = fields[0].equals("PASSIVE_EARTH_PRESSURE");
        if (action < -1 || action >= wall.actions.size() || !(passive || fields[0].equals("ACTIVE_EARTH_PRESSURE"))) {
            System.err.println("kernel_ldk stand-in: refused: earth pressure command " + command);
            return 2;
        }
        List<double[]> legs = WallCore.earthPressures(model, wall, passive, action < 0 ? null : wall.actions.get(action),
            Boolean.parseBoolean(fields[2]));
        try (PrintWriter out = writer(path + ".pou")) {
            WallCore.writeLegs(legs, out);
        }
        return 0;
    }

    /** Writes the result files from the results message (after its header). */
    private static void writeResults(DataInputStream in, String path) throws IOException {
        in.readInt(); // numéro de série
        in.readInt(); // durée
        int kind = in.readInt();
        int count = in.readInt();
        double[] totalF = new double[count];
        try (PrintWriter rrp = writer(path + ".rrp"); PrintWriter ren = writer(path + ".ren")) {
            rrp.println(count);
            for (int i = 0; i < count; i++) {
                int number = in.readInt();
                double soilF = in.readDouble(), loadF = in.readDouble();
                totalF[i] = in.readDouble();
                boolean error = in.readInt() != 0;
                StringBuilder line = new StringBuilder(kind == 0 ? "C" : kind == 1 ? "P" : "S");
                line.append(' ').append(number).append(' ').append(soilF).append(' ').append(loadF).append(' ').append(totalF[i]);
                // cercle : λ µ centre rayon moment ; polyligne : λ µ puis ses points ; spirale : pôle angle moment précision puis ses points
                for (int j = kind == 0 ? 6 : kind == 1 ? 2 : 5; j > 0; j--) {
                    line.append(' ').append(in.readDouble());
                }
                if (kind != 0) {
                    int points = in.readInt();
                    line.append(' ').append(points);
                    for (int j = 0; j < 2 * points; j++) {
                        line.append(' ').append(in.readDouble());
                    }
                }
                rrp.println(line.append(error ? " F" : ""));
                int tensions = in.readInt();
                for (int j = 0; j < tensions; j++) {
                    ren.println(number + " " + (in.readInt() + 1) + " " + in.readDouble() + " " + in.readInt() + " " + in.readInt());
                }
            }
        }
        int critical = in.readInt();
        try (PrintWriter cri = writer(path + ".cri")) {
            cri.println((critical + 1) + " " + totalF[critical]);
        }
        try (PrintWriter tra = writer(path + ".tra")) {
            int slices = in.readInt();
            for (int i = 0; i < slices; i++) {
                StringBuilder line = new StringBuilder(String.valueOf(critical + 1));
                for (int j = 0; j < StabilityCore.SLICE_VALUE_COUNT; j++) {
                    line.append(' ').append(in.readDouble());
                }
                tra.println(line);
            }
        }
    }

    private static PrintWriter writer(String name) throws IOException {
        return new PrintWriter(Files.newBufferedWriter(new File(name).toPath(), StandardCharsets.UTF_8));
    }
}
