package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.file.RENDecoder;

/** <p>
 * Task to decode the reinforcement stresses of a failure surface.</p>
 */
public class DecodeReinforcementStressTask extends SimpleTask {

    /**
     * Built in the constructor so stop() can reach the decoder even before run() starts.
     */
    private final RENDecoder renDecoder;
    private final FailureSurface failureSurface;
    private final int failureSurfaceIndex;

    /**
     * <p>
     * Creates a new task.</p>
     *
     * @param situation situation.
     * @param fromTmp set true if files are from tmp.
     * @param failureSurfaceIndex failure surface index decoded.
     * @param failureSurface corresponding failure surface.
     */
    public DecodeReinforcementStressTask(final Situation situation, final boolean fromTmp,
            final int failureSurfaceIndex, final FailureSurface failureSurface) {
        super(true);
        renDecoder = new RENDecoder(situation, failureSurfaceIndex);
        this.failureSurface = failureSurface;
        this.failureSurfaceIndex = failureSurfaceIndex;
    }

    /**
     * <p>
     * Stops current task and decoder of REN.</p>
     */
    @Override public void stop() {
        super.stop();
        // Also stops the decoder, so a long decode() can end early; the check after decode() then
        // skips setting stresses.
        renDecoder.stop();
    }

    /**
     * <p>
     * Decodes the reinforcement stresses and sets them on the failure surface.</p>
     */
    @Override public void run() {
        try {
            whiteboard
                    .addContent(new Text(Resource.getLabel("lecture_stress")
                            + " (" + failureSurfaceIndex + ")...",
                            Styles.NORMAL_STYLE));
            renDecoder.decode();
            // Checked after decoding so results from a stopped decoder are not set on the failure
            // surface.
            if (stopped.get()) { return; }

            failureSurface.setReinforcementStresses(renDecoder
                    .getReinforcementStresses());
            if (stopped.get()) { return; }

        } catch (final Exception e) {
            // Decoding errors are shown in the whiteboard and flag the task as failed instead of
            // propagating.
            whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    /**
     * <p>
     * Updates message in whiteboard : not used.</p>
     */
    @Override public void updateMessages() {}
}
