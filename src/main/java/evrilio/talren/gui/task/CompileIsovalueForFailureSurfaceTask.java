/*
 * Runs the isovalue compilation of a situation's stability results as a stoppable background task
 * and shows its progress in the whiteboard. run posts a preparing line tagged with PREPARING_KEY,
 * then hands the progress monitor and the whiteboard to the stability result manager.
 * updateMessages rewrites the tagged part of that line with the monitor's percentage.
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
import evrilio.talren.business.Situation;

/** <p>
 * Task to compile isovalues for a failure surface.</p>
 */
public class CompileIsovalueForFailureSurfaceTask extends SimpleTask {

    private final Situation situation;
    private final ProgressMonitor progressMonitor;
    private static final VariableText.Key PREPARING_KEY = new VariableText.DefaultKey(
            "preparing");

    /** <p>
     * Builds a new task for the specified situation.</p>
     */
    public CompileIsovalueForFailureSurfaceTask(final Situation situation) {
        super(true);
        this.situation = situation;
        // The monitor is built on the task's stopped flag, the same flag that run checks before
        // compiling.
        progressMonitor = new ProgressMonitor(stopped);
    }

    /** <p>
     * Compiles the isovalues of the situation results.</p>
     */
    @Override public void run() {
        try {
            // In progress...
            whiteboard.addContent(new VariableText(Resource
                    .getLabel("preparation_isovaleurs")
                    + "...", Styles.NORMAL_STYLE, PREPARING_KEY));
            // A stop requested before compiling returns at once, which also skips the finished =
            // true below.
            if (stopped.get()) { return; }

            // Progress is reported through the monitor, which updateMessages reads. The whiteboard
            // goes to the manager as well.
            situation.getStabilityResultManager().compileIsovalue(progressMonitor, whiteboard);
        } catch (Exception e) {
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            // Any failure is written to the whiteboard in error style and flagged through onError.
            // The task is still marked finished below.
            onError = true;
        }
        finished = true;
    }

    /** <p>
     * Updates all necessary messages in tasks.</p>
     */
    @Override public void updateMessages() {
        if (whiteboard == null) { return; }
        // Replaces the text under PREPARING_KEY with the monitor's percentage, formatted and
        // followed by a percent sign.
        whiteboard.setVariableText(PREPARING_KEY, Tools.formatValue(progressMonitor
                .getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)
                + "%");
    }
}
