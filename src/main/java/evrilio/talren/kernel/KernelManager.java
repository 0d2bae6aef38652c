package evrilio.talren.kernel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import evrilio.common.Common;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.business.variability.VariabilityManager;

/**
 * Pilote le noyau de calcul : le programme <code>kernel_ldk.exe</code>, trouvé sur le PATH, est lancé avec le port
 * local en argument ; il écoute sur ce port de <code>localhost</code> et chaque calcul y ouvre sa connexion.
 */
public class KernelManager {

    /** Nom du programme du noyau de calcul. */
    public static final String KERNEL_PROGRAM = "kernel_ldk.exe";

    /** Délai maximal de démarrage du noyau, en millisecondes. */
    private static final long STARTUP_TIMEOUT = 30_000L;

    /** Le port local du noyau. */
    private final int port;

    /** Le processus du noyau. */
    private Process process;

    /** La connexion du calcul en cours. */
    private volatile Socket socket;

    /**
     * @param port le port local sur lequel le noyau écoute
     */
    public KernelManager(int port) {
        this.port = port;
    }

    /**
     * Choisit le noyau d'une situation : le nouveau noyau (piloté par socket) si le projet le demande, sauf pour un
     * calcul de mur et pour une étude de variabilité (son fichier .sty), laissés au noyau piloté par fichiers.
     * @param project le projet
     * @param situation la situation
     * @return vrai pour le nouveau noyau
     */
    public static boolean shouldUseNewKernel(Project project, Situation situation) {
        // A calculation counts as a wall calculation only when both the project type and the
        // situation type say so.
        boolean wallCalculation = project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION
            && situation.getWallStabilityCalculationType().isWallCalculation();
        return project.getUseNewKernel() && !wallCalculation
            && situation.getVariabilityManager().getStudyType() == VariabilityManager.StudyType.NONE;
    }

    /**
     * Lance le noyau et attend qu'il accepte les connexions.
     * @return vrai si le noyau est prêt
     */
    public synchronized boolean initialize() {
        try {
            // The operating system resolves the program name through PATH. The port is its only
            // argument.
            ProcessBuilder builder = new ProcessBuilder(KERNEL_PROGRAM, String.valueOf(port));
            // Discarding standard output keeps a full pipe from blocking the kernel. Its errors go
            // to this process's error stream.
            builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
            builder.redirectError(ProcessBuilder.Redirect.INHERIT);
            process = builder.start();
            Process started = process;
            // This hook kills the kernel when the JVM exits. A new hook is added on every call to
            // initialize.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroyForcibly, "kernelKiller"));
            long deadline = System.currentTimeMillis() + STARTUP_TIMEOUT;
            // The loop tries to connect every 50 ms for up to 30 s and stops early if the process
            // dies. A probe that connects is closed at once by try-with-resources, so the kernel
            // sees one short extra connection.
            while (started.isAlive() && System.currentTimeMillis() < deadline) {
                try (Socket probe = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    return true;
                } catch (IOException e) {
                    Thread.sleep(50L);
                }
            }
            Common.getLogger().warn("The calculation kernel did not start on port " + port);
            // After a timeout the process is destroyed, so isAlive then returns false.
            started.destroyForcibly();
        } catch (IOException e) {
            Common.getLogger().warn("The calculation kernel " + KERNEL_PROGRAM + " can't be started: " + e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored and false is returned. The process is left running on
            // this path.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /**
     * Indique si le processus du noyau tourne.
     * @return vrai si le noyau est lancé et n'est pas arrêté
     */
    public synchronized boolean isAlive() {
        return process != null && process.isAlive();
    }

    /**
     * Lance le calcul d'une situation sur son propre thread. Les réponses du noyau (sauf la progression) sont
     * recopiées dans le fichier de résultats <code>.out</code> de la situation.
     * @param project le projet
     * @param stage la phase de la situation
     * @param situation la situation
     * @param onlyCriticalSurface faire le calcul sur la surface critique seulement ?
     * @param whiteboard le tableau blanc de suivi
     * @return le calcul, à suivre jusqu'à sa fin
     * @throws IOException si le noyau ne peut être joint ou le fichier de résultats créé
     */
    public StabilityCalculation launchStabilityCalculation(Project project, Stage stage, Situation situation,
        boolean onlyCriticalSurface, Whiteboard whiteboard) throws IOException {
        // This method is not synchronized, and the socket field keeps only the latest connection,
        // so killKernel closes only that one.
        Socket connection = new Socket(InetAddress.getLoopbackAddress(), port);
        socket = connection;
        OutputStream resultOutput = new FileOutputStream(situation.getStabilityResultManager().getTemporaryFile(StandardResultFileExtension.OUT));
        DataOutputStream socketOutput = new DataOutputStream(new BufferedOutputStream(connection.getOutputStream()));
        BinaryWriter writer = new BinaryWriter() {
            @Override
            public void writeInt(int value) throws IOException {
                socketOutput.writeInt(value);
            }

            @Override
            public void writeDouble(double value) throws IOException {
                socketOutput.writeDouble(value);
            }

            @Override
            public void flush() throws IOException {
                socketOutput.flush();
            }
        };
        InputStream socketInput = new BufferedInputStream(connection.getInputStream());
        // Replies are copied into the situation's .out file as they are read.
        BinaryReader reader = new DefaultBinaryReader(new DataInputStream(socketInput), new DataOutputStream(resultOutput));
        Runnable resultsDestructor = () -> situation.getStabilityResultManager().removeResultFiles(true);
        MainCalculation calculation = new MainCalculation(writer, reader, resultsDestructor, project, stage, situation,
            onlyCriticalSurface, whiteboard);
        // The result file and the connection are closed when execute returns or throws.
        new Thread(() -> {
            try {
                calculation.execute();
            } finally {
                try {
                    resultOutput.close();
                    connection.close();
                } catch (IOException e) {
                    Common.getLogger().warn("Kernel connection not closed: " + e);
                }
            }
        }, "kernelCalculation").start();
        return calculation;
    }

    /** Arrête le noyau de force, et avec lui le calcul en cours. */
    public synchronized void killKernel() {
        if (process != null) {
            // Killing the process and closing the socket make the blocked reads and writes of the
            // calculation thread fail, which ends that thread.
            process.destroyForcibly();
        }
        Socket connection = socket;
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException e) {
                Common.getLogger().warn("Kernel connection not closed: " + e);
            }
        }
    }
}
