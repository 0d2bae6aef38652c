package evrilio.talren.gui;

import static evrilio.talren.gui.TestMainFrame.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.Task;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ScriptedProject;
import evrilio.talren.business.Situation;
import evrilio.talren.gui.task.BinaryStabilityResultDecodingTask;
import evrilio.talren.gui.task.StabilityResultCompressingTask;

/**
 * Calcul en mode console, lancé comme sous-processus (il quitte la JVM) : refusé en mode démonstration par
 * {@link Launcher} ; derrière ce contrôle, par {@link Main}, un fichier .res d'une ligne par cercle et le code 0, ou le
 * code 1 sur une instruction illisible ; les fichiers de résultats qu'il laisse en quittant ne sont pas lus par une autre
 * exécution.
 */
class ConsoleCalculatorTest {

    @TempDir
    Path folder;

    /** Le calcul en mode console derrière le contrôle du mode démonstration de {@link Launcher#main}. */
    public static final class Main {
        /**
         * Sets the console mode and script path, then calculates directly, without Launcher's
         * demonstration check, so the tests reach the calculation itself.
         */
        public static void main(String[] arguments) {
            // The script path is the last word of the command line, so it arrives here as the only
            // argument.
            Launcher.chooseMode("-console", arguments[0]);
            ConsoleCalculator.doConsoleCalculation();
        }
    }

    /**
     * Écrit le script talus.txt (talus de {@link ScriptedProject#SLOPE} et lignes ajoutées) et lance une classe
     * principale sur lui.
     * @return le code de sortie
     */
    private int calculate(List<String> arguments, String... lines) throws Exception {
        List<String> script = new ArrayList<>(List.of("# talus de deux couches"));
        script.addAll(List.of(ScriptedProject.SLOPE));
        script.addAll(List.of(lines));
        Files.write(folder.resolve("talus.txt"), script);
        // le dossier temporaire des tests : le calcul en console est une autre exécution de Talren, au même moment
        List<String> command = new ArrayList<>(List.of("java", "-Duser.home=" + folder.resolve("home"),
            "-Djava.io.tmpdir=" + System.getProperty("java.io.tmpdir")));
        // The extra words go before the script path: the main class name, then any options for it.
        command.addAll(arguments);
        command.add(folder.resolve("talus.txt").toString());
        // Errors are merged into out.txt so that a failing assertion can show the child's whole
        // output.
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
            .redirectOutput(folder.resolve("out.txt").toFile());
        // The test classes folder is put ahead of the inherited CLASSPATH so the child JVM can
        // find the nested Main class.
        File testClasses = new File(ConsoleCalculatorTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        builder.environment().put("CLASSPATH", testClasses + File.pathSeparator + System.getenv("CLASSPATH"));
        Process process = builder.start();
        // The wait is bounded, so a hung child fails the test instead of blocking it. exitValue is
        // only valid once the process has exited.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "console calculation still running");
        return process.exitValue();
    }

    @Test
    void consoleCalculationWritesOneLinePerCircle() throws Exception {
        // The message supplier only reads out.txt if the assertion fails.
        assertEquals(0, calculate(List.of(Main.class.getName()), "water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20",
            "automatic_search 4 0"), () -> read("out.txt"));
        List<String> results = Files.readAllLines(folder.resolve("talus.res"));
        assertTrue(results.size() > 4 && results.size() <= 2 * 4 * 4, results.size() + " circles");
        for (String line : results) {
            // Each line has eight tab-separated values. The factor comes first, columns 1-2 and
            // 5-6 are coordinates, and column 7 is the radius, as the check below requires.
            String[] values = line.split("\t");
            assertEquals(8, values.length, line);
            double f = Double.parseDouble(values[0]);
            assertTrue(f > 0, line);
            // rayon : distance du centre au point d'entrée
            assertEquals(Double.parseDouble(values[7]), Math.hypot(Double.parseDouble(values[5]) - Double.parseDouble(values[1]),
                Double.parseDouble(values[6]) - Double.parseDouble(values[2])), 1e-6, line);
        }
    }

    @Test
    @ExtendWith(TestMainFrame.class)
    void resultFilesLeftByAnotherRunAreNotReadAsTheProjectsOwn() throws Exception {
        // ce projet-ci, calculé et rangé dans son .t6r
        File file = folder.resolve("projet.t6p").toFile();
        // The project is saved before it is calculated, so its result files belong to a named
        // .t6p.
        TestMainFrame.newProject(ScriptedProject.slope("automatic_search 4 0"));
        TestMainFrame.saveAs(file);
        Situation situation = ProjectUtils.getProject().getStage(0).getSituation(0);
        ScriptedProject.calculate(ProjectUtils.getProject(), situation);
        // Decoding and then compressing run synchronously on this thread, so the compressed
        // results exist before the project is saved. Each task needs a whiteboard before run.
        for (Task task : new Task[] {new BinaryStabilityResultDecodingTask(situation, true), new StabilityResultCompressingTask(situation)}) {
            task.setWhiteboard(new DefaultWhiteboard(new evrilio.common.task.List()));
            task.run();
            assertFalse(task.isOnError());
        }
        // Reference factor, taken from this project's own results before the other run.
        double f = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();
        onEdt(() -> {
            MainFrame.getMainFrame().saveProject();
            MainFrame.getMainFrame().closeProject();
            return null;
        });

        // une autre exécution calcule un autre projet (sa situation a le même numéro) et laisse ses fichiers de résultats
        assertEquals(0, calculate(List.of(Main.class.getName()), "water 0 9 30 4", "automatic_search 4 0"), () -> read("out.txt"));

        // rouvert, le projet lit ses propres résultats
        Situation reopened = onEdt(() -> {
            MainFrame.getMainFrame().openProject(file, true);
            return ProjectUtils.getProject().getStage(0).getSituation(0);
        });
        // Results load in the background after opening. The loop polls every 10 ms for up to 30 s;
        // if the loader has not finished by then, the comparison runs anyway.
        for (long end = System.currentTimeMillis() + 30_000; !MainFrame.getMainFrame().getBackgroundResultLoader().hasTerminated()
            && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // Exact equality with the factor read before saving.
        assertEquals(f, reopened.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
    }

    @Test
    void anInstructionThatCannotBeReadStopsWithCode1() throws Exception {
        // A valid instruction followed by an unknown one must give exit code 1 and leave no
        // partial .res file.
        assertEquals(1, calculate(List.of(Main.class.getName()), "automatic_search 4 0", "cercle 1 2 3"));
        assertTrue(read("out.txt").contains("cercle 1 2 3 (UNKNOWN_INSTRUCTION)"), read("out.txt"));
        assertFalse(Files.exists(folder.resolve("talus.res")));
    }

    @Test
    void demonstrationModeRefusesTheConsoleCalculation() throws Exception {
        // Launcher itself, with its demonstration check. It is refused with code 1 before any .res
        // file is written.
        assertEquals(1, calculate(List.of(Launcher.class.getName(), "-console"), "automatic_search 4 0"));
        assertTrue(read("out.txt").contains("Impossible de lancer un calcul en version de d"), read("out.txt"));
        assertFalse(Files.exists(folder.resolve("talus.res")));
    }

    /**
     * Returns the exception text instead of throwing, so it can serve as an assertion message even
     * when the file does not exist.
     */
    private String read(String name) {
        try {
            return Files.readString(folder.resolve(name));
        } catch (Exception e) {
            return e.toString();
        }
    }
}
