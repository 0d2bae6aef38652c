/*
 * Runs the static mode choice of Launcher in-process, then starts separate java processes for the
 * modes that end the JVM, with a temporary home and working folder. The child processes write
 * their output to out.txt, and the tests check their exit codes and report files. Launcher keeps
 * the chosen mode and paths as static state, so each test resets it afterwards.
 */
package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests du lanceur : choix du mode selon les arguments, et les modes qui se terminent lancés comme sous-processus
 * (ils quittent la JVM).
 */
class LauncherTest {

    @TempDir
    Path folder;

    /**
     * Calling chooseMode with no arguments selects STANDARD, which undoes the mode left by a test.
     */
    @AfterEach
    void backToStandardMode() {
        Launcher.chooseMode();
    }

    @Test
    void argumentsChooseTheMode() {
        // No argument and a single project file both give STANDARD; a flag followed by one path
        // gives that flag's mode and stores the path.
        assertEquals(Launcher.Mode.STANDARD, Launcher.chooseMode());
        assertEquals(Launcher.Mode.STANDARD, Launcher.chooseMode("projet.t6p"));
        assertEquals(Launcher.Mode.VALIDATION, Launcher.chooseMode("-validation", "dossier"));
        assertTrue(Launcher.isValidationMode());
        assertEquals("dossier", Launcher.getPathToValidate());
        assertNull(Launcher.getPathToCalculate());
        assertEquals(Launcher.Mode.CALCULATION, Launcher.chooseMode("-calculation", "calculs"));
        assertEquals("calculs", Launcher.getPathToCalculate());
        assertEquals(Launcher.Mode.CONSOLE_CALCULATION, Launcher.chooseMode("-console", "script.txt"));
        assertEquals("script.txt", Launcher.getPathToConsoleCalculate());
        assertEquals(Launcher.Mode.INFORMATION, Launcher.chooseMode("-info"));

        // An unknown flag, a flag missing its path, a surplus argument and two project files are
        // all refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Launcher.chooseMode("-inconnu"));
        assertThrows(IllegalArgumentException.class, () -> Launcher.chooseMode("-validation"));
        assertThrows(IllegalArgumentException.class, () -> Launcher.chooseMode("-info", "en trop"));
        assertThrows(IllegalArgumentException.class, () -> Launcher.chooseMode("a.t6p", "b.t6p"));
        // un refus laisse le mode précédent
        assertEquals(Launcher.Mode.INFORMATION, Launcher.chooseMode("-info"));
    }

    /** Lance Talren dans un dossier de travail et rend son code de sortie. */
    private int launch(String... arguments) throws Exception {
        return launch(true, arguments);
    }

    /** Lance Talren dans un dossier de travail, avec ou sans écran, et rend son code de sortie. */
    private int launch(boolean display, String... arguments) throws Exception {
        // Three fixed slots (java, the home property and the main class) come before the
        // arguments; no classpath option is given, so the child relies on an inherited CLASSPATH
        // environment variable.
        String[] command = new String[arguments.length + 3];
        command[0] = "java";
        command[1] = "-Duser.home=" + folder.resolve("home");
        command[2] = Launcher.class.getName();
        System.arraycopy(arguments, 0, command, 3, arguments.length);
        ProcessBuilder processBuilder = new ProcessBuilder(command).directory(folder.toFile()).redirectErrorStream(true)
            .redirectOutput(folder.resolve("out.txt").toFile());
        // Without DISPLAY an X11 Java process has no screen to open windows on.
        if (!display) {
            processBuilder.environment().remove("DISPLAY");
        }
        Process process = processBuilder.start();
        // waitFor returns false after 120 seconds if the process is still running; the assertion
        // stops the test before exitValue, which would throw for a live process.
        assertTrue(process.waitFor(120, TimeUnit.SECONDS), "Talren still running");
        return process.exitValue();
    }

    @Test
    void informationModeWritesItsFileAndImpossibleLaunchesAreRefused() throws Exception {
        assertEquals(0, launch("-info"));
        String info = Files.readString(folder.resolve("reports").resolve("info.xml"));
        assertTrue(info.contains("softwareVersion=\"" + MainFrame.TALREN_VERSION + "\""), info);

        // -calculation with no folder exits with code 2 and prints a usage message.
        assertEquals(2, launch("-calculation"));
        assertTrue(Files.readString(folder.resolve("out.txt")).contains("Usage"));
        // la fenêtre, où se déroulent la validation et le calcul, demande un écran
        assertEquals(1, launch(false, "-validation", folder.toString()));
    }

    @Test
    void calculationModeReportsTheDemonstrationRefusal() throws Exception {
        Path projects = Files.createDirectories(folder.resolve("projets"));
        // The example is read from the test's working directory, under Exemples/FR.
        Files.copy(Paths.get("Exemples", "FR", "Talus_cloue.t6p"), projects.resolve("talus.t6p"));

        assertEquals(0, launch("-calculation", projects.toString()));
        // The calculation writes exactly one report, in a reports folder inside the folder of
        // projects it was given.
        File[] reports = projects.resolve("reports").toFile().listFiles();
        assertEquals(1, reports.length);
        String report = Files.readString(reports[0].toPath(), StandardCharsets.UTF_8);
        assertTrue(report.contains("Impossible de lancer un calcul en version de d"), report);
        // Exit code 0 still goes with a report that lists one anomaly, the refusal text checked
        // above.
        assertTrue(report.contains("1 anomalie(s)"), report);
    }
}
