/*
 * Compiles the interstitial pressure isovalues of one stage as a stoppable background task and
 * shows a percentage in the whiteboard. A static flag is raised when a task is built and lowered
 * when its run ends by any path. Other code can read that flag through isAlreadyCompiling to learn
 * whether a compilation is pending. The flag is shared by all instances as a single boolean, so it
 * does not count tasks.
 */
package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Stage;

/** <p>
 * Compiles isovalues for an interstitial pressure mesh.</p>
 */
public class CompileIsovalueForInterstitialPressureMeshTask extends SimpleTask {

    private final Stage stage;
    private final ProgressMonitor progressMonitor;
    /**
     * This flag is shared by every instance. It is true from construction until the end of run.
     */
    private static boolean alreadyCompiling = false;
    private static final VariableText.Key PREPARING_KEY = new VariableText.DefaultKey(
            "preparing");

    /** <p>
     * Builds a new task for the specified stage.</p>
     */
    public CompileIsovalueForInterstitialPressureMeshTask(final Stage stage) {
        super(true);
        // The flag is raised as soon as the task is built, before run is ever called.
        alreadyCompiling = true;
        this.stage = stage;
        progressMonitor = new ProgressMonitor(stopped);
    }

    /** <p>
     * Compiles the isovalues of the stage.</p>
     */
    @Override public void run() {
        try {
            try {
                // In progress...
                whiteboard.addContent(new VariableText(Resource
                        .getLabel("preparation_isovaleurs")
                        + "...", Styles.NORMAL_STYLE, PREPARING_KEY));
                // Returning here skips finished = true, but the outer finally still clears the
                // flag.
                if (stopped.get()) { return; }

                stage.compileIsovalue(progressMonitor, whiteboard);
            } catch (Exception e) {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
                e.printStackTrace();
                // A failure is shown in the whiteboard and flagged through onError. finished is
                // still set afterwards.
                onError = true;
            }
            finished = true;
        } finally {
            // This runs on every exit from run, including the early stop return and the error
            // path.
            alreadyCompiling = false;
        }
    }

    /** <p>
     * Updates all necessary messages in tasks.</p>
     */
    @Override public void updateMessages() {
        if (whiteboard == null) { return; }
        // Replaces the text under PREPARING_KEY with the monitor's percentage followed by a
        // percent sign.
        whiteboard.setVariableText(PREPARING_KEY, Tools.formatValue(progressMonitor
                .getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)
                + "%");
    }

    /**
     * Reports the single static flag, not a number of pending tasks.
     */
    public static boolean isAlreadyCompiling() {
        return alreadyCompiling;
    }
}
