package evrilio.talren.gui;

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
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.ScriptedProject;

/**
 * Calcul en mode console, lancé comme sous-processus (il quitte la JVM) : refusé en mode démonstration par
 * {@link Launcher} ; derrière ce contrôle, par {@link Main}, un fichier .res d'une ligne par cercle et le code 0, ou le
 * code 1 sur une instruction illisible.
 */
class ConsoleCalculatorTest {

    @TempDir
    Path folder;

    /** Le calcul en mode console derrière le contrôle du mode démonstration de {@link Launcher#main}. */
    public static final class Main {
        public static void main(String[] arguments) {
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
        List<String> command = new ArrayList<>(List.of("java", "-Duser.home=" + folder.resolve("home"),
            "-Djava.io.tmpdir=" + Files.createDirectories(folder.resolve("tmp"))));
        command.addAll(arguments);
        command.add(folder.resolve("talus.txt").toString());
        ProcessBuilder builder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
            .redirectOutput(folder.resolve("out.txt").toFile());
        File testClasses = new File(ConsoleCalculatorTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        builder.environment().put("CLASSPATH", testClasses + File.pathSeparator + System.getenv("CLASSPATH"));
        Process process = builder.start();
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "console calculation still running");
        return process.exitValue();
    }

    @Test
    void consoleCalculationWritesOneLinePerCircle() throws Exception {
        assertEquals(0, calculate(List.of(Main.class.getName()), "water 0 6 30 3", "distributed_load Q 1 10 20 8 10 20",
            "automatic_search 4 0"), () -> read("out.txt"));
        List<String> results = Files.readAllLines(folder.resolve("talus.res"));
        assertTrue(results.size() > 4 && results.size() <= 2 * 4 * 4, results.size() + " circles");
        for (String line : results) {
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
    void anInstructionThatCannotBeReadStopsWithCode1() throws Exception {
        assertEquals(1, calculate(List.of(Main.class.getName()), "automatic_search 4 0", "cercle 1 2 3"));
        assertTrue(read("out.txt").contains("cercle 1 2 3 (UNKNOWN_INSTRUCTION)"), read("out.txt"));
        assertFalse(Files.exists(folder.resolve("talus.res")));
    }

    @Test
    void demonstrationModeRefusesTheConsoleCalculation() throws Exception {
        assertEquals(1, calculate(List.of(Launcher.class.getName(), "-console"), "automatic_search 4 0"));
        assertTrue(read("out.txt").contains("Impossible de lancer un calcul en version de d"), read("out.txt"));
        assertFalse(Files.exists(folder.resolve("talus.res")));
    }

    private String read(String name) {
        try {
            return Files.readString(folder.resolve(name));
        } catch (Exception e) {
            return e.toString();
        }
    }
}
