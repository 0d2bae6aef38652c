/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its older file-driven
 * mode, "kernel_ldk.exe" started with no argument in the working folder (gui.task.KernelTask). It reads talren.fic
 * (first line: the path of the situation's files without extension, written by gui.task.InputFileWritingTask; a
 * second line would ask for a wall's earth pressures, which this stand-in does not compute), then <path>.ta2 (the
 * calculation's input as text, one value per line, "i <int>" or "d <double>", in the order of the socket protocol:
 * see evrilio.talren.file.TA2Encoder), has it computed by the socket front end's reading, checks and computation
 * (SocketMode, on streams in memory, so that both paths give the same results), and writes the results as the
 * text files that evrilio.talren.file's decoders read:
 *   <path>.rrp  count of surfaces, then "C number Fsoil Fload F lambda mu xCentre yCentre radius drivingMoment [F]"
 *               per circle (a trailing F: safety factor not computed)
 *   <path>.cri  "number F" of the critical surface, or -1
 *   <path>.ren  "surfaceNumber reinforcementRank Tr ITR IPTR" per mobilized reinforcement tension (ranks from 1)
 *   <path>.tra  "surfaceNumber" and the 12 values of each slice of the critical surface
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
            if (command.isEmpty() || command.stream().skip(1).anyMatch(line -> !line.isBlank())) {
                System.err.println("kernel_ldk stand-in: " + (command.isEmpty() ? "empty talren.fic" : "wall earth pressures are not computed"));
                return 2;
            }
            String path = command.get(0).trim();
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
                } else if (!line.isBlank()) {
                    throw new IOException("unreadable line in " + path + ".ta2: " + line);
                }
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
        } catch (IOException | RuntimeException e) {
            System.err.println("kernel_ldk stand-in: " + e);
            return 1;
        }
    }

    /** Writes the result files from the results message (after its header). */
    private static void writeResults(DataInputStream in, String path) throws IOException {
        in.readInt(); // numéro de série
        in.readInt(); // durée
        in.readInt(); // sorte des surfaces : cercles
        int count = in.readInt();
        double[] totalF = new double[count];
        try (PrintWriter rrp = writer(path + ".rrp"); PrintWriter ren = writer(path + ".ren")) {
            rrp.println(count);
            for (int i = 0; i < count; i++) {
                int number = in.readInt();
                double soilF = in.readDouble(), loadF = in.readDouble();
                totalF[i] = in.readDouble();
                boolean error = in.readInt() != 0;
                rrp.println("C " + number + " " + soilF + " " + loadF + " " + totalF[i] + " " + in.readDouble() + " " + in.readDouble() + " "
                    + in.readDouble() + " " + in.readDouble() + " " + in.readDouble() + " " + in.readDouble() + (error ? " F" : ""));
                int tensions = in.readInt();
                for (int j = 0; j < tensions; j++) {
                    ren.println(number + " " + (in.readInt() + 1) + " " + in.readDouble() + " " + in.readInt() + " " + in.readInt());
                }
            }
        }
        int critical = in.readInt();
        try (PrintWriter cri = writer(path + ".cri")) {
            cri.println(critical < 0 ? "-1" : (critical + 1) + " " + totalF[critical]);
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
