package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import evrilio.common.result.UnavailableResultContainerException;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.ExecutionState;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

/**
 * Petits projets réels des tests, construits comme le calcul en mode console construit le sien : un nouveau
 * {@link StandardProject}, rendu courant, que les instructions d'un script (voir {@link InstructionParser})
 * remplissent par l'API du modèle ; et leur calcul par le noyau (son remplaçant de stubs/bin), derrière le contrôle du
 * mode de démonstration, comme la tâche du noyau le lance.
 */
public final class ScriptedProject {

    /**
     * Talus de 30 m : plateau à 10 de A à B, pente à 3/4 jusqu'au pied C à 4, terrain à 4 jusqu'à D ; remblai ABCE sur
     * une argile ECDGF dont le fond FG est à 0 ; une phase « Phase1 » et sa situation « Situation1 » (Bishop).
     */
    public static final String[] SLOPE = {
        "point A 0 10", "point B 10 10", "point C 18 4", "point D 30 4", "point E 0 4", "point F 0 0", "point G 30 0",
        "segment AB A B", "segment BC B C", "segment CD C D", "segment CE C E", "segment EA E A", "segment EF E F",
        "segment FG F G", "segment GD G D",
        "layer Remblai 18 0 30", "layer Argile 20 10 25", "zone Remblai 5 8", "zone Argile 15 2",
        "stage Phase1", "situation Situation1 bishop"};

    private ScriptedProject() {
    }

    /**
     * @param lines instructions ajoutées
     * @return les instructions du talus {@link #SLOPE} suivies des instructions ajoutées
     */
    public static String[] slope(String... lines) {
        // The SLOPE lines come first, so the added lines can use its points, layers and stage.
        return Stream.concat(Stream.of(SLOPE), Stream.of(lines)).toArray(String[]::new);
    }

    /**
     * Construit le projet courant par les lignes d'un script ; chaque instruction doit réussir.
     * @param lines instructions
     * @return le projet
     */
    public static Project build(String... lines) throws UnavailableResultContainerException {
        Project project = new StandardProject();
        // The project is made current before the script runs, as the console mode does; the tests
        // clear it afterwards.
        ProjectUtils.setProject(project);
        execute(project, lines);
        return project;
    }

    /**
     * Exécute les lignes d'un script sur un projet ; chaque instruction doit réussir.
     * @param project le projet
     * @param lines instructions
     */
    public static void execute(Project project, String... lines) {
        ExecutionContext context = new ExecutionContext(project);
        for (String line : lines) {
            // Each line is parsed and executed in order, and the line itself is the failure
            // message, so the first failing instruction is named.
            assertEquals(ExecutionState.EXECUTED_SUCCESSFULLY, InstructionParser.parse(line).execute(context), line);
        }
    }

    /**
     * @return un port local libre à cet instant, pour un noyau lancé par un test
     */
    public static int freePort() throws IOException {
        // Port 0 asks the system for any free port. The socket closes on return, so another
        // process could take the port before the kernel binds it.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    /**
     * Calcule une situation par le noyau piloté par socket et attend la fin du calcul.
     * @param project le projet
     * @param situation la situation
     * @return le calcul terminé
     */
    public static StabilityCalculation calculate(Project project, Situation situation) throws Exception {
        KernelManager kernelManager = new KernelManager(freePort());
        assertTrue(kernelManager.initialize());
        try {
            StabilityCalculation calculation = kernelManager.launchStabilityCalculation(project, situation.getStage(), situation, false,
                new DefaultWhiteboard(new List()));
            // Polls every 10 ms for at most 60 s, and stops as soon as the calculation finishes.
            for (long end = System.currentTimeMillis() + 60_000; !calculation.isFinished() && System.currentTimeMillis() < end; ) {
                Thread.sleep(10);
            }
            assertTrue(calculation.isFinished(), "calculation still running");
            return calculation;
        } finally {
            // The kernel is killed even when the wait times out or an assertion fails, so no
            // kernel process outlives the test.
            kernelManager.killKernel();
        }
    }

    /**
     * Calcule une situation par le noyau piloté par fichiers, lancé comme la tâche du noyau le lance dans un dossier de
     * travail : talren.fic (chemin des fichiers de la situation, puis la demande éventuelle d'un contexte de poussée ou
     * de butée) et le .ta2, comme InputFileWritingTask les écrit.
     * @param situation la situation
     * @param folder le dossier de travail
     * @param contextLine la demande de poussée ou de butée, ou null
     */
    public static void calculateByFiles(Situation situation, Path folder, String contextLine) throws Exception {
        // The situation's files are named by its serial in the temporary directory, without
        // extension; the kernel reads this base path from talren.fic.
        String path = AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + situation.getSerial();
        try (Writer writer = new FileWriter(folder.resolve("talren.fic").toFile())) {
            // The context line goes on a second line only when one is given.
            writer.write(path + (contextLine == null ? "" : System.lineSeparator() + contextLine));
        }
        // The encoder is built only to write the .ta2 next to the base path; the instance is not
        // kept.
        new TA2Encoder(situation, new File(path + ".ta2"));
        // The kernel runs in the work folder so that it finds talren.fic there; its output goes to
        // the test's console.
        Process kernel = new ProcessBuilder(KernelManager.KERNEL_PROGRAM).directory(folder.toFile()).inheritIO().start();
        // waitFor returns false on timeout, and a finished kernel must exit with 0.
        assertTrue(kernel.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, kernel.exitValue());
    }

    /**
     * Donne à une situation en calcul à la rupture du talus {@link #SLOPE} ses intervalles : entrée sur la crête, sortie
     * sur le bas du talus et le pied.
     * @param situation la situation
     * @param divisions le nombre de divisions de chaque intervalle
     * @return la situation
     */
    public static Situation withIntervals(Situation situation, int divisions) {
        // The entry lies on the crest AB at y = 10. The exit runs from (16, 5.5) on BC, where 10 −
        // 0.75 × 6 = 5.5, to (26, 4) on CD.
        situation.setLeftInputIntervalPoint(new Point2D.Double(2, 10));
        situation.setRightInputIntervalPoint(new Point2D.Double(10, 10));
        situation.setLeftOutputIntervalPoint(new Point2D.Double(16, 5.5));
        situation.setRightOutputIntervalPoint(new Point2D.Double(26, 4));
        situation.setInputIntervalDivisionCount(divisions);
        situation.setOutputIntervalDivisionCount(divisions);
        return situation;
    }

    /** Le point d'un nom. */
    public static Point point(Project project, String name) {
        // Fails with NoSuchElementException when no point has the name; on duplicates the first
        // one wins.
        return project.getPoints().stream().filter(point -> point.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Le segment d'un nom. */
    public static Segment segment(Project project, String name) {
        return project.getSegments().stream().filter(segment -> segment.getName().equals(name)).findFirst().orElseThrow();
    }

    /** Le polygone qui contient un point. */
    public static Polygon polygonAt(Project project, double x, double y) {
        // The first polygon whose area contains the point is returned, and the call fails when
        // none does.
        return project.getPolygons().stream().filter(polygon -> polygon.getPolygonArea().contains(x, y)).findFirst().orElseThrow();
    }
}
