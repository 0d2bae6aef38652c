package evrilio.talren.gui.task;

import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.SlicedFailureSurface;
import evrilio.talren.file.TRADecoder;

/** <p>
 * Task to decode the slices of a failure surface.</p>
 *
 * @see SlicedFailureSurface
 */
public class DecodeSliceTask extends SimpleTask {

    /**
     * Built in the constructor so stop() can reach the decoder even before run() starts.
     */
    private final TRADecoder traDecoder;
    private final SlicedFailureSurface slicedFailureSurface;

    private final int failureSurfaceIndex;

    /**
     * <p>
     * Creates a new task.</p>
     *
     * @param situation situation.
     * @param fromTmp set true if files are from tmp.
     * @param failureSurfaceIndex failure surface index decoded.
     * @param slicedFailureSurface corresponding sliced failure surface.
     */
    public DecodeSliceTask(final Situation situation, final boolean fromTmp,
            final int failureSurfaceIndex,
            final SlicedFailureSurface slicedFailureSurface) {
        super(true);
        this.traDecoder = new TRADecoder(situation, failureSurfaceIndex);
        this.slicedFailureSurface = slicedFailureSurface;
        this.failureSurfaceIndex = failureSurfaceIndex;
    }

    /**
     * <p>
     * Stops current task and decoder of TRA.</p>
     */
    @Override public void stop() {
        super.stop();
        // Also stops the decoder, so a long decode() can end early instead of running to the end
        // of the file.
        traDecoder.stop();
    }

    /**
     * <p>
     * Decodes the slices from a TRA file and sets them on the failure surface.</p>
     */
    @Override public void run() {
        try {
            whiteboard.addContent(new Text(Resource.getLabel("lecture_tranches")
                    + " (" + failureSurfaceIndex + ")...", Styles.NORMAL_STYLE));
            traDecoder.decode();
            // Checked after decoding so slices from a stopped decoder are not set on the surface.
            if (stopped.get()) return;

            slicedFailureSurface.setSlices(traDecoder.getSlices());
            if (stopped.get()) return;

        } catch (final Exception e) {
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
