/*
 * Decodes only the critical failure surface of a situation, from two result files. run clears the
 * existing surfaces, then reads the critical surface index and its F value through a CRIDecoder.
 * The RRP decoder then reads that single surface. The decoded total F must equal the CRI value,
 * otherwise the run fails; on success Fmin is reported and the result files are removed.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.CriticalFailureSurfaceRRPDecoder;
import evrilio.talren.file.DecoderException;

/** <p>
 * Task to decode the critical failure surface result of a situation.</p>
 *
 * @see Situation
 * @see CRIDecoder
 * @see CriticalFailureSurfaceRRPDecoder
 */
public class CriticalFailureSurfaceResultDecodingTask extends SimpleTask {

    private final Situation situation;
    private final CriticalFailureSurfaceRRPDecoder rrpDecoder;
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey(
            "reading");

    /** <p>
     * Creates a new task.</p>
     * @param situation situation.
     */
    public CriticalFailureSurfaceResultDecodingTask(final Situation situation) {
        super(false);
        this.situation = situation;
        rrpDecoder = new CriticalFailureSurfaceRRPDecoder(situation);
    }

    /** <p>
     * Stops current task and decoder of RRP.</p>
     */
    @Override public void stop() {
        super.stop();
        // The RRP decoder has its own stop, so a long decode can be interrupted as well.
        rrpDecoder.stop();
    }

    /** <p>
     * Does decoding.</p>
     */
    @Override public void run() {
        // Done before the try so that a failed or stopped decode leaves no stale surfaces.
        situation.getStabilityResultManager().removeFailureSurfaces();

        try {
            // Decoding result.
            whiteboard.addContent(new VariableText(Resource
                    .getLabel("depouillement_resultats")
                    + "...", Styles.NORMAL_STYLE, READING_KEY));

            // Decode CRI : get critical surface index.
            final CRIDecoder criDecoder = new CRIDecoder(true, situation);
            if (stopped.get()) return;

            final int criticalSurfaceIndex = criDecoder.getCriticalSurfaceIndex();
            // -1 means there is no critical surface: the task finishes without a message or an
            // error flag.
            if (criticalSurfaceIndex == -1) {
                // No critical surface found.
                finished = true;
                return;
            }

            // Milestone failure surface index
            rrpDecoder.setCriticalSurfaceIndex(criticalSurfaceIndex);
            if (stopped.get()) { return; }

            // Decode RRP.
            rrpDecoder.decode();
            if (stopped.get()) { return; }

            // This is an exact double comparison: the surface read from RRP must carry exactly the
            // value given by CRI. Otherwise an IllegalStateException reaches the catch below.
            if (situation.getStabilityResultManager().getCriticalFailureSurface()
                    .getTotalF() != criDecoder.getValue()) { throw new IllegalStateException(
                        "Wrong results readen"); }

            // Past this check Fmin is reported and the result files are removed. A stop or a
            // failure before it leaves the files in place.
            if (stopped.get()) { return; }

            // Reports the result.
            if (!situation.getStabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".",
                        Styles.ERROR_STYLE));
            } else {
                // F min
                whiteboard.addContent(new Text("Fmin="
                        + Tools.formatValue(rrpDecoder.getFMin(),
                                GUIFactory.DECIMAL_FORMATTER_0000),
                        Styles.F_MIN_STYLE));
            }

            // Remove result files.
            situation.getStabilityResultManager().removeResultFiles(false);

            // Done.
            whiteboard.setVariableText(READING_KEY, "100%");
        } catch (final Exception e) {
            // A JDOM parse error wrapped in a DecoderException is shown as "no results". Other
            // exceptions are shown as their text.
            if ((e instanceof DecoderException)
                    && (e.getCause() instanceof JDOMParseException)) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".",
                        Styles.ERROR_STYLE));
            } else {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            }
            e.printStackTrace();
            onError = true;
        }
        finished = true;
    }

    /** <p>
     * Updates message in whiteboard : not used.</p>
     */
    @Override public void updateMessages() {}
}
