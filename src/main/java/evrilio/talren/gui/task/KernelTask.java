package evrilio.talren.gui.task;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Random;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Project;
import evrilio.talren.business.Situation;
import evrilio.talren.business.SituationUtils;
import evrilio.talren.business.Stage;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.MURDecoder;
import evrilio.talren.file.POUDecoder;
import evrilio.talren.gui.Launcher;
import evrilio.talren.kernel.CalculationContext;
import evrilio.talren.kernel.CalculationState;
import evrilio.talren.kernel.KernelManager;
import evrilio.talren.kernel.NailShearCalculation;
import evrilio.talren.kernel.StabilityCalculation;

/**
 * Tâche du calcul par le noyau. Pour une situation : avec le nouveau noyau ({@link KernelManager#shouldUseNewKernel}),
 * calcul piloté par socket dont les résultats sont rangés dans la situation ; sinon, le noyau piloté par fichiers est
 * lancé sans argument dans le dossier de travail, où il lit <code>talren.fic</code> (écrit par
 * {@link InputFileWritingTask}) et écrit les fichiers de résultats ; ceux d'un calcul de mur sont lus aussitôt : le
 * diagramme de poussée ou de butée d'un contexte ({@link POUDecoder}), les combinaisons et leurs résultats sinon
 * ({@link MURDecoder}). Pour une phase : calcul du cisaillement des clous
 * (tous les clous actifs, ou un seul) par {@link NailShearCalculation}.
 */
public class KernelTask extends SimpleTask {

    /** Nom du fichier de commande du noyau piloté par fichiers. */
    private static final String TALREN_FIC_FILE_NAME = "talren.fic";

    /** Clé du texte d'avancement. */
    private static final VariableText.Key PROGRESS_KEY = new VariableText.DefaultKey("kernelProgress");

    /** Le gestionnaire du nouveau noyau, lancé au premier calcul. */
    private static KernelManager kernelManager;

    /** La situation calculée, ou null pour un calcul de cisaillement. */
    private final Situation situation;

    /** Calcul sur la surface critique seulement ? */
    private final boolean onlyCriticalSurface;

    /** Le contexte d'un calcul de poussée ou de butée, ou null. */
    private final CalculationContext calculationContext;

    /** La phase d'un calcul de cisaillement, ou null. */
    private final Stage stage;

    /** Le clou calculé, ou null pour tous les clous actifs de la phase. */
    private final CompiledNail nail;

    /** Le calcul en cours. */
    private volatile StabilityCalculation calculation;

    /** La durée du dernier calcul du noyau piloté par fichiers, en millisecondes. */
    private int oldKernelCalculationTime;

    /**
     * Calcul complet d'une situation.
     * @param situation la situation
     */
    public KernelTask(Situation situation) {
        this(situation, false);
    }

    /**
     * Calcul d'une situation.
     * @param situation la situation
     * @param onlyCriticalSurface vrai pour le calcul sur la surface critique seulement
     */
    public KernelTask(Situation situation, boolean onlyCriticalSurface) {
        this(situation, onlyCriticalSurface, null);
    }

    /**
     * Calcul d'une situation dans un contexte de poussée ou de butée.
     * @param situation la situation
     * @param onlyCriticalSurface vrai pour le calcul sur la surface critique seulement
     * @param calculationContext le contexte, ou null
     */
    public KernelTask(Situation situation, boolean onlyCriticalSurface, CalculationContext calculationContext) {
        super(true);
        this.situation = situation;
        this.onlyCriticalSurface = onlyCriticalSurface;
        this.calculationContext = calculationContext;
        this.stage = null;
        this.nail = null;
    }

    /**
     * Calcul du cisaillement de tous les clous actifs d'une phase.
     * @param stage la phase
     */
    public KernelTask(Stage stage) {
        this(stage, null);
    }

    /**
     * Calcul du cisaillement d'un clou.
     * @param stage la phase
     * @param nail le clou, ou null pour tous les clous actifs
     */
    public KernelTask(Stage stage, CompiledNail nail) {
        super(true);
        this.situation = null;
        this.onlyCriticalSurface = false;
        this.calculationContext = null;
        this.stage = stage;
        this.nail = nail;
    }

    /**
     * Le gestionnaire du nouveau noyau.
     * @return le gestionnaire, ou null si le nouveau noyau n'a pas encore été lancé
     */
    public static synchronized KernelManager getKernelManager() {
        return kernelManager;
    }

    /**
     * La durée du dernier calcul par le noyau piloté par fichiers.
     * @return la durée, en millisecondes
     */
    public int getOldKernelCalculationTime() {
        return oldKernelCalculationTime;
    }

    @Override
    public void run() {
        try {
            // Without a license type from the launcher, no calculation of any kind is run, and the
            // task ends in error.
            if (Launcher.getLastGoodLicenseType() == null) {
                whiteboard.addContent(new Text(Resource.getLabel("impossible_lancer_calcul_demo"), Styles.ERROR_STYLE));
                onError = true;
            } else if (situation == null) {
                whiteboard.addContent(new Text(Resource.getLabel("calcul_cisaillement_clous") + "...", Styles.NORMAL_STYLE));
                new NailShearCalculation(stage, nail).run();
            } else {
                whiteboard.addContent(new VariableText(Resource.getLabel("calcul_stabilite") + "...", Styles.NORMAL_STYLE, PROGRESS_KEY));
                Project project = situation.getStage().getProject();
                if (KernelManager.shouldUseNewKernel(project, situation)) {
                    runNewKernel(project);
                } else {
                    runOldKernel();
                }
            }
        } catch (Exception e) {
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            Common.getLogger().warn("Kernel task failed: " + e);
            onError = true;
        }
        // Set on every path, including the license refusal and a stop, so a caller polling
        // isFinished always ends.
        finished = true;
    }

    /** Calcul par le nouveau noyau. */
    private void runNewKernel(Project project) throws IOException, InterruptedException {
        // The manager is shared by all tasks, so this reuses a live kernel rather than starting
        // one per calculation.
        KernelManager manager = startKernel();
        if (manager == null) {
            whiteboard.addContent(new Text(Resource.getLabel("moteur_calcul_indisponible"), Styles.ERROR_STYLE));
            onError = true;
            return;
        }
        StabilityCalculation launched = manager.launchStabilityCalculation(project, situation.getStage(), situation, onlyCriticalSurface, whiteboard);
        // Published in a volatile field so that updateMessages, called from another thread, can
        // read the progress.
        calculation = launched;
        // Polls every 20 ms. A stop kills the shared kernel and returns without marking an error.
        while (!launched.isFinished()) {
            if (stopped.get()) {
                manager.killKernel();
                return;
            }
            Thread.sleep(20L);
        }
        CalculationState state = launched.getCalculationState();
        if (state != CalculationState.NORMAL_TERMINATION) {
            whiteboard.addContent(new Text(Resource.getLabel("calcul_termine_en_erreur", "%e", state.name() + "/" + launched.getErrorNumber()), Styles.ERROR_STYLE));
            onError = true;
        }
    }

    /** Le gestionnaire du nouveau noyau, lancé s'il ne tourne pas. */
    private static synchronized KernelManager startKernel() {
        // Synchronized and static, so concurrent tasks share one manager; a new one is made only
        // when none exists or it is no longer alive.
        if (kernelManager == null || !kernelManager.isAlive()) {
            // nextInt(64_000) gives 0 to 63 999, so the port is 1234 to 65 233, inside the valid
            // TCP range.
            KernelManager manager = new KernelManager(1234 + new Random().nextInt(64_000));
            // A failed initialization leaves the field null, so the next call tries again with a
            // new port.
            kernelManager = manager.initialize() ? manager : null;
        }
        return kernelManager;
    }

    /** Calcul par le noyau piloté par fichiers. */
    private void runOldKernel() throws IOException, InterruptedException, DecoderException {
        if (calculationContext != null) {
            // Données de la situation, suivies du contexte de poussée ou de butée ; le diagramme précédent est oublié
            situation.getStabilityResultManager().setLegs(new SmartList<>());
            // Runs in this thread with this whiteboard, so its messages and errors appear here.
            // Its error stops the task before the kernel is launched.
            InputFileWritingTask writingTask = new InputFileWritingTask(situation, false);
            writingTask.setWhiteboard(whiteboard);
            writingTask.run();
            if (writingTask.isOnError()) {
                onError = true;
                return;
            }
            // The second argument opens in append mode, so the context line goes after the data
            // just written. The relative path resolves in the working directory, where the kernel
            // looks for it. For the action at index 2 with cohesion neutralized, the line is the
            // pressure type name followed by "2 true".
            try (Writer writer = new FileWriter(TALREN_FIC_FILE_NAME, true)) {
                writer.write(System.lineSeparator() + calculationContext.getEarthPressureType().name() + " "
                    + situation.getWallActions().indexOf2(calculationContext.getAction()) + " " + calculationContext.isCohesionNeutralized());
            }
        }
        long start = System.currentTimeMillis();
        // No working directory is set, so the kernel inherits this process's directory, where
        // talren.fic was written.
        ProcessBuilder builder = new ProcessBuilder(KernelManager.KERNEL_PROGRAM);
        // Output is discarded so the kernel never blocks on an unread pipe. Errors go to this
        // process's console.
        builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
        builder.redirectError(ProcessBuilder.Redirect.INHERIT);
        Process process = builder.start();
        // A stop kills the kernel and returns before any result is read and without updating the
        // calculation time.
        while (process.isAlive()) {
            if (stopped.get()) {
                process.destroyForcibly();
                return;
            }
            Thread.sleep(20L);
        }
        // An int holds about 24.8 days of milliseconds.
        oldKernelCalculationTime = (int) (System.currentTimeMillis() - start);
        // Only exit code 0 counts as success; any other code is shown in the error message.
        if (process.exitValue() != 0) {
            whiteboard.addContent(new Text(Resource.getLabel("calcul_termine_en_erreur", "%e", String.valueOf(process.exitValue())), Styles.ERROR_STYLE));
            onError = true;
        } else if (calculationContext != null) {
            new POUDecoder(situation).decode();
        } else if (SituationUtils.isWallCalculation(situation)) {
            new MURDecoder(situation).decode();
        }
    }

    @Override
    public void updateMessages() {
        // The volatile field is read once, so the test and the percentage use the same
        // calculation.
        StabilityCalculation current = calculation;
        if (whiteboard != null && current != null && !current.isFinished()) {
            whiteboard.setVariableText(PROGRESS_KEY, GUIFactory.INTEGER_FORMATTER.format(current.getPercentage()) + " %");
        }
    }
}
