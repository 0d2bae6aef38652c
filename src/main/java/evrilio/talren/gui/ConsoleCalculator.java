/*
 * Runs a stability calculation driven by a text script and writes the resulting failure circles to
 * a results file. The entry point acts only in console calculation mode. The implementation reads
 * and strips the script, then replays each line as an instruction against a fresh project
 * registered through ProjectUtils. It gathers controls from the project, its node controllers,
 * stage and situation, and refuses to calculate while any error control fails. It then starts a
 * kernel manager, polls the calculation until it ends and, on normal termination, writes one
 * tab-separated line per failure surface next to the script. Each failing step logs a fatal
 * message and ends the chain.
 */
package evrilio.talren.gui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Random;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.talren.business.PolygonizationMode;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectPolygonizer;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.StandardProject;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.gui.script.ExecutionContext;
import evrilio.talren.gui.script.ExecutionState;
import evrilio.talren.gui.script.Instruction;
import evrilio.talren.gui.script.InstructionParser;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;
import evrilio.talren.gui.tree.WallNode;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.StabilityCalculation;

/** Implémente le calcul en mode console. */
public class ConsoleCalculator
{
    /**
     * Point d'entrée du calcul de projet en mode console.
     */
    public static void doConsoleCalculation()
    {
        try
        {
            if (Launcher.isConsoleCalculationMode())
            {
                doConsoleCalculationImpl();
                // The only status-0 exit is inside the implementation, after results are written;
                // its failure paths just log and return here.
                Common.exit(1);
            }
        }
        catch (Exception ex)
        {
            // Any exception, such as an unreadable script or a failed results write, is logged as
            // fatal and ends with status 1.
            Common.getLogger().silentFatal(ex.toString());
            Common.exit(1);
        }
    }

    /** Implémentation de l'exécution du calcul de projet en mode console. */
    private static void doConsoleCalculationImpl() throws Exception
    {
        // Lit le script.
        String inputScriptFilePath = Launcher.getPathToConsoleCalculate();
        Common.getLogger().info("Lecture du script " + inputScriptFilePath + "...");
        long startTime = System.currentTimeMillis();
        List2<String> lines = new SmartList();

        // Le script est lu en UTF-8.
        try (BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(
                        new FileInputStream(new File(inputScriptFilePath)),
                        Charset.forName("UTF-8")
                )
        ))
        {
            String line;

            // Each line is trimmed, then everything from its first # on is dropped, so "  set x 3
            // # note" becomes "set x 3". Lines left empty, such as blank or comment-only lines,
            // are not kept.
            while ((line = bufferedReader.readLine()) != null)
            {
                line = line.trim();

                // On peut insérer des commentaires dans le script.
                int sharpIndex = line.indexOf("#");

                if (sharpIndex != -1)
                    line = line.substring(0, sharpIndex).trim();

                if (!line.isEmpty())
                    lines.add(line);
            }
        }

        // Only the wording depends on the count: 0 or 1 uses the singular message.
        if (lines.size() < 2)
            Common.getLogger().info(lines.size() + " instruction lue dans le script en " + (System.currentTimeMillis() - startTime) + " ms");
        else
            Common.getLogger().info(lines.size() + " instructions lues dans le script en " + (System.currentTimeMillis() - startTime) + " ms");

        // Exécute toutes les instructions, ce qui reconstitue le projet.
        Common.getLogger().info("Reconstitution du projet...");
        startTime = System.currentTimeMillis();
        // A new standard project is registered globally, polygonized in normal mode and has its
        // geometry refreshed before any script instruction runs against it through the execution
        // context.
        Project project = new StandardProject();
        ProjectUtils.setProject(project);
        new ProjectPolygonizer(project, PolygonizationMode.NORMAL).run();
        project.refreshGeometry();
        ExecutionContext context = new ExecutionContext(project);
        boolean ok = true;

        for (String line : lines)
        {
            Instruction instruction = InstructionParser.parse(line);
            ExecutionState state = instruction.execute(context);

            // The first instruction that does not report EXECUTED_SUCCESSFULLY stops the replay.
            // Later lines are not executed, and ok stays false, so nothing is controlled or
            // calculated.
            if (state != ExecutionState.EXECUTED_SUCCESSFULLY)
            {
                Common.getLogger().silentError("Impossible d'interpr\u00e9ter l'instruction : " + instruction.getRawString() + " (" + state.toString() + ")");
                ok = false;
                break;
            }
        }

        if (ok)
        {
            Common.getLogger().info("Projet reconstitu\u00e9 en " + (System.currentTimeMillis() - startTime) + " ms");

            // Without both a current stage and a current situation there is nothing to calculate,
            // and only a fatal message is logged.
            if (project.getCurrentStage() != null && project.getCurrentStage().getCurrentSituation() != null)
            {
                // Contrôle le projet.
                Common.getLogger().info("Contr\u00f4le du projet...");
                startTime = System.currentTimeMillis();

                // All controllers add into the same control set, in this order: project, geometry,
                // soil layers, walls (only for a wall calculation), loads, reinforcements, then
                // the current stage and situation.
                ControlSet controlSet = project.getControls(new DefaultControlSet());
                new GeometryNode.ExternalizableGeometryController(project).getControls(controlSet);
                new SoilLayerNode.ExternalizableSoilLayerController(project).getControls(controlSet);

                if (project.getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION)
                    new WallNode.ExternalizableWallController(project).getControls(controlSet);

                new LoadNode.ExternalizableLoadController(project).getControls(controlSet);
                new ReinforcementNode.ExternalizableReinforcementController(project).getControls(controlSet);
                project.getCurrentStage().getControls(controlSet);
                project.getCurrentStage().getCurrentSituation().getControls(controlSet);

                List2<Control<?>> errors = new SmartList();
                List2<Control<?>> warnings = new SmartList();
                List2<Control<?>> infos = new SmartList();

                for (Control<?> control : controlSet.getFailedControls())
                {
                    // isError is tested first, so any gravity counted as an error lands in errors.
                    // Failed controls whose gravity is neither an error, WARNING nor INFORMATION
                    // are not logged at all.
                    if (control.getGravity().isError())
                        errors.add(control);
                    else if (control.getGravity() == ControlGravity.WARNING)
                        warnings.add(control);
                    else if (control.getGravity() == ControlGravity.INFORMATION)
                        infos.add(control);
                }

                for (Control<?> error : errors)
                    Common.getLogger().silentError(error.getControllable().getName() + " : " + Tools.convertToPretty(error.getMessage()));

                for (Control<?> warning : warnings)
                    Common.getLogger().warn(warning.getControllable().getName() + " : " + Tools.convertToPretty(warning.getMessage()));

                for (Control<?> info : infos)
                    Common.getLogger().info(info.getControllable().getName() + " : " + Tools.convertToPretty(info.getMessage()));

                Common.getLogger().info("Projet contr\u00f4l\u00e9 en " + (System.currentTimeMillis() - startTime) + " ms");

                // Only error controls block the calculation; warnings and information messages are
                // logged but do not stop it.
                if (errors.isEmpty())
                {
                    // Démarre le moteur de calcul.
                    Common.getLogger().info("Initialisation du moteur de calcul...");
                    startTime = System.currentTimeMillis();
                    // The constructor argument is drawn between 1234 and 65233 inclusive, since
                    // nextInt(64_000) returns 0 to 63999.
                    KernelManager kernelManager = new KernelManager(1234 + new Random().nextInt(64_000));
                    // If initialization fails, no calculation is launched and only a fatal message
                    // is logged.
                    boolean initialized = kernelManager.initialize();

                    if (initialized)
                    {
                        Common.getLogger().info("Moteur de calcul initialis\u00e9 en " + (System.currentTimeMillis() - startTime) + " ms");
                        Common.getLogger().info("Lancement du calcul...");
                        startTime = System.currentTimeMillis();

                        // The calculation runs on the project's current stage and situation, and
                        // the returned calculation is polled below until it reports it has
                        // finished.
                        StabilityCalculation calculation = kernelManager.launchStabilityCalculation(
                                project,
                                project.getCurrentStage(),
                                project.getCurrentStage().getCurrentSituation(),
                                false,
                                new DefaultWhiteboard(new List())
                        );

                        // Polls every 10 ms with no timeout, so this thread waits for as long as
                        // the calculation runs.
                        while (!calculation.isFinished())
                            Thread.sleep(10L);

                        CalculationState calculationState = calculation.getCalculationState();

                        // Any state other than NORMAL_TERMINATION is logged with its name and
                        // error number, and no results file is written.
                        if (calculationState == CalculationState.NORMAL_TERMINATION)
                        {
                            Common.getLogger().info("Calcul termin\u00e9 en " + (System.currentTimeMillis() - startTime) + " ms");

                            // Lecture des résultats.
                            StabilityResultManager stabilityResultManager = project.getCurrentStage().getCurrentSituation().getStabilityResultManager();
                            // Ecrit les résultats.
                            String resultFilePath = inputScriptFilePath.substring(0, inputScriptFilePath.lastIndexOf(".")) + ".res";
                            // The results path replaces everything from the script path's last dot
                            // with .res, so "runs/slope.txt" gives "runs/slope.res". An existing
                            // file is deleted first, and if deletion fails nothing is written.
                            File resultFile = new File(resultFilePath);

                            if (resultFile.exists() && !resultFile.delete())
                                Common.getLogger().silentFatal("Impossible d'\u00e9craser le fichier de r\u00e9sultats " + resultFilePath);
                            else
                            {
                                Common.getLogger().info("\u00c9criture des r\u00e9sultats...");
                                startTime = System.currentTimeMillis();

                                // FileWriter encodes with the platform default charset, unlike the
                                // script, which is read as UTF-8.
                                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(resultFile)))
                                {
                                    // Ecrit tous les cercles de rupture.
                                    for (FailureSurface failureSurface : stabilityResultManager.getFailureSurfaces())
                                    {
                                        // Each surface is cast to FailureCircle and written as one
                                        // CRLF-terminated line of eight tab-separated values:
                                        // total F, input point x and y, output point x and y,
                                        // centre x and y, then radius.
                                        FailureCircle failureCircle = (FailureCircle) failureSurface;
                                        bufferedWriter.write
                                                (
                                                        failureCircle.getTotalF() + "\t" +
                                                        failureCircle.getInputConstructionPoint().getX() + "\t" +
                                                        failureCircle.getInputConstructionPoint().getY() + "\t" +
                                                        failureCircle.getOutputConstructionPoint().getX() + "\t" +
                                                        failureCircle.getOutputConstructionPoint().getY() + "\t" +
                                                        failureCircle.getCenter().getX() + "\t" +
                                                        failureCircle.getCenter().getY() + "\t" +
                                                        failureCircle.getRadius() +
                                                        "\r\n"
                                        );
                                    }

                                    Common.getLogger().info("R\u00e9sultats \u00e9crits avec succ\u00e8s en " + (System.currentTimeMillis() - startTime) + " ms");
                                    Common.getLogger().info("Fin de l'ex\u00e9cution de Talren v6.2.19 en mode de calcul en mode console");
                                }

                                // Reached after the try-with-resources block has closed the
                                // writer, so all lines are flushed to the file before exit is
                                // requested.
                                Common.exit(0);
                            }
                        }
                        else
                            Common.getLogger().silentFatal("Calcul termin\u00e9 en erreur : " + calculationState.name() + "/" + calculation.getErrorNumber());
                    }
                    else
                        Common.getLogger().silentFatal("Impossible d'initialiser le moteur de calcul");
                }
                else
                    Common.getLogger().silentFatal("La situation n'est pas calculable");
            }
            else
                Common.getLogger().silentFatal("Aucune situation s\u00e9lectionn\u00e9e pour le calcul");
        }
        else
            Common.getLogger().silentFatal("Impossible de poursuivre car une instruction n'a pas pu \u00eatre interpr\u00e9t\u00e9e correctement");
    }
}
