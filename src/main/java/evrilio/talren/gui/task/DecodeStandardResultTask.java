/*
 * Decodes a situation's stability results as a background task and shows them. run() reads the
 * result size, lets the RRP decoder fill the whiteboard, then uses the CRI decoder's critical
 * surface index to read reinforcement stresses with an REN decoder. It then queues a Swing step
 * that picks a result property panel from the first failure surface's type and the calculation
 * method, and finally writes Fmin or a no-results message. stop() halts both the task and the RRP
 * decoder, and updateMessages() copies the decoder's percentage into the keyed reading text while
 * decoding runs.
 */
package evrilio.talren.gui.task;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.GUIFactory;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.file.RRPDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel.DisplayTableType;

/** <p>
 * Task to decode result of a situation.</p>
 *
 * @see Situation
 * @see CRIDecoder
 * @see RENDecoder
 * @see RRPDecoder
 */
public class DecodeStandardResultTask extends SimpleTask {

    private final Situation situation;
    /**
     * Built once in the constructor and shared by run, stop and updateMessages, so progress and
     * stop requests reach the same decoder that run is driving.
     */
    private final RRPDecoder rrpDecoder;
    /**
     * Stays 0 until run reads it from the result manager, so getResultSize returns 0 before the
     * task starts.
     */
    private long resultSize;
    /**
     * Links the variable text added in run to updateMessages, which replaces that text with the
     * current percentage.
     */
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey(
            "reading");

    /**
     * <p>
     * Creates a new task.</p>
     *
     * @param situation situation.
     * @param calculateBounds set true to calculate the bounds while decoding.
     */
    public DecodeStandardResultTask(final Situation situation, final boolean calculateBounds) {
        super(false);
        this.situation = situation;
        // The calculateBounds flag is passed straight to the decoder, which also receives the
        // situation it fills.
        this.rrpDecoder = new RRPDecoder(calculateBounds, situation, true);
        resultSize = 0;
    }

    /**
     * <p>
     * Stops current task and decoder of RRP.</p>
     */
    @Override public void stop() {
        super.stop();
        // Stopping the decoder as well lets a decode in progress end early; run then sees the
        // stopped flag before reporting Fmin.
        this.rrpDecoder.stop();
    }

    /**
     * <p>
     * Does decoding.</p>
     */
    @Override public void run() {
        try {
            // Decoding result.
            resultSize = situation.getStabilityResultManager().getResultSize();
            // Information send to cartouch
            MainFrame.getMainFrame().getCartouchePanel().update();

            // The label depends on isovalue compatibility; because it is keyed, updateMessages
            // later overwrites it with the reading percentage.
            whiteboard.addContent(new VariableText(Resource
                    .getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2"
                            : "depouillement_resultats")
                    + "...", Styles.NORMAL_STYLE, READING_KEY));

            rrpDecoder.decode(whiteboard);
            final CRIDecoder criDecoder = rrpDecoder.getCRIDecoder();
            // Without a CRI decoder there is no critical surface index, so run returns here
            // without setting finished and without queueing the panel refresh.
            if (criDecoder == null) { return; }
            try {
                // The critical surface index tells the REN decoder whose reinforcement stresses to
                // read, and the stresses are then stored on the critical failure surface.
                final RENDecoder renDecoder = new RENDecoder(situation,
                        criDecoder.getCriticalSurfaceIndex());
                renDecoder.decode();

                situation.getStabilityResultManager().getCriticalFailureSurface()
                        .setReinforcementStresses(
                                renDecoder.getReinforcementStresses());
            } catch (final DecoderException | NullPointerException e) {
                // exceptions are welcome here: the stresses stay unread, the results are still shown
                Common.getLogger().warn("DecodingStandardResultTask try/catch interne " + e.toString());
            }
            // Information send to cartouch
            MainFrame.getMainFrame().getCartouchePanel().update();

            // Force refresh of StandardResult table and update the dialog content
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog
                    .getTaskDialog(), getClass().getSimpleName() + "Thread") {

                // Runs later on the Swing event thread because it replaces panels of the main
                // frame; it reads the situation's state at that time, not at the moment it was
                // queued.
                @Override public void run2() {
                    if (situation.getStabilityResultManager().areResultsLoaded()) {
                        // The table type comes from the first failure surface: a circle with
                        // PERTURBATIONS gives PERTURBATIONS_CIRCULAR_SURFACE, and a circle with
                        // any other method gives NON_PERTURBATIONS_CIRCULAR_SURFACE.
                        if (situation.getStabilityResultManager()
                                .getFailureSurface(0) instanceof FailureCircle) {
                            if (situation.getCalculationMethod().equals(
                                    CalculationMethod.PERTURBATIONS)) {
                                MainFrame
                                        .getMainFrame()
                                        .setPropertyPanel(
                                                new StandardResultPropertyPanel(
                                                        DisplayTableType.PERTURBATIONS_CIRCULAR_SURFACE,
                                                        situation));
                            } else {
                                MainFrame
                                        .getMainFrame()
                                        .setPropertyPanel(
                                                new StandardResultPropertyPanel(
                                                        DisplayTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE,
                                                        situation));
                            }
                        } else if (situation.getStabilityResultManager()
                                .getFailureSurface(0) instanceof FailurePolyline) {
                            if (situation.getCalculationMethod().equals(
                                    CalculationMethod.PERTURBATIONS)) {
                                MainFrame
                                        .getMainFrame()
                                        .setPropertyPanel(
                                                new StandardResultPropertyPanel(
                                                        DisplayTableType.PERTURBATIONS_POLYGONAL_SURFACE,
                                                        situation));
                            } else {
                                MainFrame
                                        .getMainFrame()
                                        .setPropertyPanel(
                                                new StandardResultPropertyPanel(
                                                        DisplayTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE,
                                                        situation));
                            }
                        } else if (situation.getStabilityResultManager()
                                .getFailureSurface(0) instanceof FailureSpiral) {
                            // A spiral surface uses the spiral table whatever the calculation
                            // method is; any other surface type leaves the current panel in place,
                            // though the graphical panel is still updated.
                            MainFrame
                                    .getMainFrame()
                                    .setPropertyPanel(
                                            new StandardResultPropertyPanel(
                                                    DisplayTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE,
                                                    situation));
                        }
                    } else {
                        // With no results loaded, the result files are removed and the situation's
                        // own property panel is shown in place of a result table.
                        situation.removeResultFiles();
                        MainFrame.getMainFrame().setPropertyPanel(
                                new SituationPropertyPanel(situation));
                    }
                    // Updates the graphical panel.
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                }
            });

            // A stopped task returns before reporting anything, but the panel refresh above is
            // already queued and finished is not set.
            if (stopped.get()) return;

            // Reports the result.
            if (!situation.getStabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".",
                        Styles.ERROR_STYLE));
            } else {
                // F min
                final String fMin = Tools.formatValue(rrpDecoder.getFMin(),
                        GUIFactory.DECIMAL_FORMATTER_0000);
                // Yield design adds the XF value after Fmin, with both values formatted by the
                // same formatter.
                if (situation.getCalculationMethod() == CalculationMethod.YIELD_DESIGN) {
                    whiteboard
                            .addContent(new Text("Fmin="
                                    + fMin
                                    + " (XF="
                                    + Tools.formatValue(situation.getXF(),
                                            GUIFactory.DECIMAL_FORMATTER_0000)
                                    + ")", Styles.F_MIN_STYLE));
                } else {
                    whiteboard.addContent(new Text("Fmin=" + fMin,
                            Styles.F_MIN_STYLE));
                }
            }
        } catch (final Exception e) {
            Common.getLogger().warn("DecodingResultTask try/catch principal " + e.toString());
            // A decoder failure caused by XML parsing is reported like an empty result, with the
            // same message as above; any other exception is shown as its own text.
            if ((e instanceof DecoderException)
                    && (e.getCause() instanceof JDOMParseException)) {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".",
                        Styles.ERROR_STYLE));
            } else {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            }
            e.printStackTrace();
            // onError marks the failure, and finished is still set below, so callers can tell a
            // failed run from one that is still going.
            onError = true;
        }
        finished = true;
    }

    /**
     * <p>
     * Updates the reading percentage in whiteboard.</p>
     */
    @Override public void updateMessages() {
        // This may be called before a whiteboard exists, and then there is nothing to update.
        if (whiteboard == null) { return; }
        // The decoder's percentage is formatted and given a "%" suffix, then written into the text
        // stored under READING_KEY.
        whiteboard.setVariableText(READING_KEY, Tools.formatValue(rrpDecoder
                .getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)
                + "%");
    }

    /**
     * <p>
     * Returns the resultSize.</p>
     *
     * @return the resultSize.
     */
    public long getResultSize() {
        // Returns the size read at the start of run, or 0 if run has not reached that point.
        return resultSize;
    }
}
