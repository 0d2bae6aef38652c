/*
 * Prepares the kernel input for one situation before a calculation. After a license check, run
 * makes the situation current, clears its result files and selects it in the staging panel on the
 * Swing thread. It then deletes a stale talren.ava and recreates talren.fic, retrying while the
 * file cannot be opened. Into talren.fic it writes the temporary path of the situation's serial,
 * then deletes any old .ta2 for that serial and builds a TA2Encoder on that path. Finally, failed
 * project, stage and situation controls and the encoder's messages are listed on the whiteboard,
 * grouped by gravity.
 */
package evrilio.talren.gui.task;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;

import javax.swing.SwingUtilities;

import evrilio.common.Common;
import evrilio.common.LicenseException;
import evrilio.common.List2;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.SmartList;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.control.Control;
import evrilio.talren.business.control.ControlGravity;
import evrilio.talren.business.control.ControlSet;
import evrilio.talren.business.control.DefaultControlSet;
import evrilio.talren.business.control.Message;
import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.file.TA2Encoder;
import evrilio.talren.gui.Launcher;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.tree.GeometryNode;
import evrilio.talren.gui.tree.LoadNode;
import evrilio.talren.gui.tree.ReinforcementNode;
import evrilio.talren.gui.tree.SoilLayerNode;

public class InputFileWritingTask extends SimpleTask {

    private final Situation situation;

    /**
     * When true, a title naming the stage and the situation opens the whiteboard output.
     */
    private final boolean showTitle;

    /** Fichier de commande pour Talren */
    private static final String TALREN_FIC_FILE_NAME = "talren.fic";

    /**
     * @param situation
     *            the situation to write the input file for. This situation will
     *            be selected as current situation (all applicable paintables
     *            will be painted)
     * @param showTitle
     *            display title with stage and situation name in whiteboard
     */
    public InputFileWritingTask(Situation situation, boolean showTitle) {
        super(true);
        this.situation = situation;
        this.showTitle = showTitle;
    }

    @Override
    public void run() {

        try {

            // A null last good license type means there is no valid license. The message is shown,
            // and the LicenseException jumps to its catch, which only sets onError because the
            // text is already displayed.
            if (Launcher.getLastGoodLicenseType() == null) {
                whiteboard.addContent(new Text(Resource.getLabel("impossible_lancer_calcul_demo"), Styles.ERROR_STYLE));
                throw new LicenseException(null);
            }

            // Données de la situation à calculer

            if (this.showTitle) {
                this.whiteboard.addContent(new Text(Resource.getLabel("phase") + " \"" + this.situation.getStage().getName()
                        + "\" / " + Resource.getLabel("situation") + " \"" + this.situation.getName() + "\"", Styles.TITLE_STYLE));
            }
            this.whiteboard.addContent(new Text(Resource.getLabel("initialisation") + "...", Styles.NORMAL_STYLE));

            // Stage and situation are made current before the result files are removed, so the
            // cartouche update shows this situation.
            ProjectUtils.getProject().setCurrentStage(this.situation.getStage());
            this.situation.getStage().setCurrentSituation(this.situation);
            this.situation.removeResultFiles();
            MainFrame.getMainFrame().getCartouchePanel().update();

            // Sélection de la situation dans le panneau des phases, sur le thread Swing
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), this.getClass().getSimpleName() + "Thread") {

                @Override
                public void run2() {
                    // Runs on the Swing thread through invokeLater; the task does not wait for the
                    // selection.
                    MainFrame.getMainFrame().getStagingPanel().setSelectedSituation(
                            InputFileWritingTask.this.situation, true);
                }
            });

            if (this.stopped.get()) {
                return;
            }

            // Suppression d'un éventuel fichier "talren.ava"
            File talrenAvaFile = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + "talren.ava");
            // A failed delete is only logged and the run goes on.
            if (talrenAvaFile.exists()) {
                boolean deleted = talrenAvaFile.delete();
                if (!deleted) {
                    Common.getLogger().warn("talren.ava file was locked so it couldn't be deleted");
                }
            }

            if (this.stopped.get()) {
                return;
            }

            // "talren.fic" qui pointera le .ta2 de la situation
            File talrenFicFile = new File(TALREN_FIC_FILE_NAME);
            // talren.fic is resolved against the working directory, unlike the other files, which
            // live in the temporary directory.
            if (talrenFicFile.exists()) {
                talrenFicFile.delete();
            }

            if (this.stopped.get()) {
                return;
            }

            // on crée un BufferedWriter sur le fichier renseigné
            BufferedWriter bufferedWriter = null;
            // on init. le BufferedWriter
            boolean good = false;
            // Counts consecutive failures to open talren.fic.
            int count = 0;
            while (!good) {

                try {

                    // FileWriter throws FileNotFoundException when the file cannot be opened for
                    // writing; the loop treats this as a temporary lock.
                    bufferedWriter = new BufferedWriter(new FileWriter(talrenFicFile));

                    good = true;

                    if (count > 0) {
                        Common.getLogger().warn("The talren.fic file has been finally written successfully");
                    }
                } catch (FileNotFoundException e) {
                    count++;
                    // Up to 19 failures are retried 500 ms apart, and the 20th rethrows, after
                    // about 9.5 s of waiting in total. An interrupted sleep is ignored and the
                    // loop simply retries.
                    if (count < 20) {
                        Common.getLogger().warn("The talren.fic file is currently locked, Talren will retry in 500 ms");
                        if (this.stopped.get()) {
                            return;
                        }
                        try {
                            if (!good) {
                                Thread.sleep(500);
                            }
                        } catch (InterruptedException ie) {

                            // do not throw ...

                        }

                    } else {
                        // good is set so that the loop would end, but the rethrow leaves at once
                        // and reaches the general catch.
                        good = true;
                        Common.getLogger().warn("The talren.fic file has been locked 20 times consecutively");
                        throw e;
                    }
                }

            }

            if (this.stopped.get()) {
                return;
            }

            // Suppression d'un éventuel fichier "ta2" associé à la situation
            File ta2File = new File(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + this.situation.getSerial()
                    + ".ta2");
            // Any old .ta2 for this serial is removed so that no stale input remains at the path
            // given to the encoder.
            if (ta2File.exists()) {
                ta2File.delete();
            }

            // The path written into talren.fic is the serial without an extension. The .ta2 file
            // sits at that same path plus ".ta2".
            if (this.stopped.get()) {
                return;
            }

            // écriture du chemin du fichier de la situation dans "talren.fic"
            bufferedWriter.write(AbstractResultManager.TMP_DIRECTORY_PATH + File.separator + this.situation.getSerial());

            if (this.stopped.get()) {
                return;
            }

            // fermeture du fichier
            bufferedWriter.close();

            if (this.stopped.get()) {
                return;
            }

            // Analyse des contrôles
            ControlSet controlSet = ProjectUtils.getProject().getControls(new DefaultControlSet());

            // Project-level controls come first, then the geometry, soil layer, load and
            // reinforcement controllers, then the stage and the situation, all adding to one set.
            new GeometryNode.ExternalizableGeometryController(ProjectUtils.getProject()).getControls(controlSet);
            new SoilLayerNode.ExternalizableSoilLayerController(ProjectUtils.getProject()).getControls(controlSet);
            new LoadNode.ExternalizableLoadController(ProjectUtils.getProject()).getControls(controlSet);
            new ReinforcementNode.ExternalizableReinforcementController(ProjectUtils.getProject()).getControls(controlSet);
            this.situation.getStage().getControls(controlSet);
            this.situation.getControls(controlSet);

            List2<Control<?>> warnings = new SmartList();
            List2<Control<?>> infos = new SmartList();
            // Only failed controls of WARNING or INFORMATION gravity are kept. Failed controls of
            // any other gravity are not listed here.
            for (Control<?> control : controlSet.getFailedControls()) {
                if (control.getGravity() == ControlGravity.WARNING) {
                    warnings.add(control);
                } else if (control.getGravity() == ControlGravity.INFORMATION) {
                    infos.add(control);
                }
            }

            // The encoder gets the situation and the .ta2 path. Its messages are split below into
            // errors, warnings and, for any other gravity, information.
            TA2Encoder encoder = new TA2Encoder(this.situation, ta2File);

            List2<Message> encoderErrors = new SmartList();
            List2<Message> encoderWarnings = new SmartList();
            List2<Message> encoderInfos = new SmartList();

            for (Message message : encoder.getMessages()) {
                if (message.getGravity() == ControlGravity.ERROR) {
                    encoderErrors.add(message);
                } else if (message.getGravity() == ControlGravity.WARNING) {
                    encoderWarnings.add(message);
                } else {
                    encoderInfos.add(message);
                }
            }

            // Encoder errors are shown but neither set onError nor stop the task.
            if (!encoderErrors.isEmpty()) {
                this.whiteboard.addContent(new Text(Resource.getLabel("erreurs") + " :", Styles.ERROR_STYLE));
                for (Message message : encoderErrors) {
                    this.whiteboard.addContent(new Text(message.getMessage(), Styles.ERROR_STYLE));
                }
            }

            // Control warnings and encoder warnings share one heading, and control lines are
            // prefixed with the controllable's name.
            if (!warnings.isEmpty() || !encoderWarnings.isEmpty()) {
                this.whiteboard.addContent(new Text(Resource.getLabel("avertissements") + " :", Styles.WARNING_STYLE));
                for (Control<?> warning : warnings) {
                    this.whiteboard.addContent(new Text(" • " + warning.getControllable().getName() + " : "
                            + Tools.convertToPretty(warning.getMessage()), Styles.WARNING_STYLE));
                }
                for (Message message : encoderWarnings) {
                    this.whiteboard.addContent(new Text(message.getMessage(), Styles.WARNING_STYLE));
                }
            }

            if (!infos.isEmpty() || !encoderInfos.isEmpty()) {
                this.whiteboard.addContent(new Text(Resource.getLabel("informations2") + " :", Styles.NORMAL_STYLE));
                for (Control<?> info : infos) {
                    this.whiteboard.addContent(new Text(" • " + info.getControllable().getName() + " : "
                            + Tools.convertToPretty(info.getMessage()), Styles.NORMAL_STYLE));
                }
                for (Message message : encoderInfos) {
                    this.whiteboard.addContent(new Text(message.getMessage(), Styles.NORMAL_STYLE));
                }
            }

            MainFrame.getMainFrame().getCartouchePanel().update();

            if (this.stopped.get()) {
                return;
            }

        } catch (LicenseException e) {
            // The license message was already written before the throw, so only the flag is set.
            this.onError = true;

        } catch (Exception e) {
            // Any other failure, including the rethrown FileNotFoundException, is shown as text
            // and flags onError.
            this.whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            this.onError = true;
        }

        this.finished = true;
    }

    @Override
    public void updateMessages() {
        // pas de message d'avancement pour l'instant
    }
}
