package evrilio.talren.gui.task;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.task.DefaultWhiteboard;
import evrilio.common.task.List;
import evrilio.common.task.Whiteboard;
import evrilio.talren.business.Project;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;
import evrilio.talren.business.result.StabilityResultManager;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.business.variability.VariabilityResultManager;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.STYDecoder;
import evrilio.talren.gui.MainFrame;

/**
 * Charge en tâche de fond, à l'ouverture d'un projet, les résultats rangés dans son conteneur pour chaque
 * situation calculée : fichier ".out" du nouveau noyau ou fichiers ".rrp" de l'ancien, puis isovaleurs ; fichier ".sty"
 * d'une étude de variabilité.
 */
public class BackgroundResultLoader {

    private volatile Thread thread;
    private volatile AtomicBoolean stopped = new AtomicBoolean(true);

    /**
     * Arrête un éventuel chargement en cours puis lance le chargement des résultats d'un projet.
     *
     * @param project le projet ouvert
     */
    public synchronized void startForProject(final Project project) {
        stop();
        final AtomicBoolean runStopped = new AtomicBoolean(false);
        stopped = runStopped;
        thread = new LoggedThread((Window) null, getClass().getSimpleName()) {

            @Override
            public void run2() {
                load(project, runStopped);
            }
        };
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * @return vrai si aucun chargement n'est en cours
     */
    public boolean hasTerminated() {
        Thread current = thread;
        return current == null || !current.isAlive();
    }

    /**
     * Demande l'arrêt du chargement en cours : il s'arrête après la situation en cours de lecture.
     */
    public synchronized void stop() {
        stopped.set(true);
    }

    private static void load(Project project, AtomicBoolean stopped) {
        Whiteboard whiteboard = new DefaultWhiteboard(new List());
        boolean loaded = false;
        for (Stage stage : project.getStages()) {
            for (Situation situation : stage.getSituations()) {
                if (stopped.get()) {
                    return;
                }
                VariabilityResultManager variabilityResultManager = situation.getVariabilityResultManager();
                if (!variabilityResultManager.areResultsLoaded() && variabilityResultManager.resultFilesExist()) {
                    try {
                        STYDecoder styDecoder = new STYDecoder(situation);
                        styDecoder.decode(whiteboard);
                        variabilityResultManager.setContent(styDecoder.getContent());
                        loaded |= variabilityResultManager.areResultsLoaded();
                    } catch (DecoderException e) {
                        Common.getLogger().warn("Variability results of situation " + situation.getName() + " could not be loaded: " + e);
                    }
                }
                StabilityResultManager resultManager = situation.getStabilityResultManager();
                if (resultManager.areResultsLoaded() || !resultManager.resultFilesExist()) {
                    continue;
                }
                try {
                    if (resultManager.getMainExtension() == StandardResultFileExtension.OUT) {
                        BinaryCriticalFailureSurfaceResultDecodingTask.decodeOutFile(situation, whiteboard);
                        resultManager.compileIsovalue(new ProgressMonitor(stopped), whiteboard);
                    } else {
                        new SimpleDecodeResultTask(situation, false).setWhiteboard(whiteboard).run();
                    }
                    loaded |= resultManager.areResultsLoaded();
                } catch (Exception e) {
                    Common.getLogger().warn("Results of situation " + situation.getName() + " could not be loaded: " + e);
                }
            }
        }
        if (loaded) {
            SwingUtilities.invokeLater(() -> {
                if (ProjectUtils.getProject() == project) {
                    MainFrame.getMainFrame().updateAll();
                }
            });
        }
    }
}
