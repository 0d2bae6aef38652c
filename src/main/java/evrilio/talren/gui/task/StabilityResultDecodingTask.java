/*
 * Decodes the stability results of a situation computed by the file-driven kernel, then shows them
 * in the main window and on the task whiteboard. The constructor creates an RRPDecoder only when
 * the situation does not use the new kernel. run, stop and updateMessages each guard on that same
 * choice. run reads the failure surfaces, then the critical surface's reinforcement stresses,
 * posts the property-panel choice to the Swing event thread, and finally writes Fmin or an error.
 * While decoding, updateMessages rewrites the reading text with the decoder's percentage.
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
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.file.CRIDecoder;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RENDecoder;
import evrilio.talren.file.RRPDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.kernel.KernelManager;

/**
 * A task to read slip surfaces result and abacus.
 */
public class StabilityResultDecodingTask extends SimpleTask
{
    private final Situation situation;
    /**
     * Null when the new kernel is used. When it is null, Fmin is taken from the critical surface's
     * total F instead.
     */
    private final RRPDecoder rrpDecoder;
    /**
     * Read from the result manager at the start of an old-kernel decode. It stays 0 for the new
     * kernel.
     */
    private long resultSize;

    /**
     * Tags the "reading..." whiteboard text so updateMessages can replace its variable part in
     * place.
     */
    private final static VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

    /**
     * Constructor
     *
     * @param situation  situation whose results are read
     * @param calculateBounds  true to calculate bounds
     */
    public StabilityResultDecodingTask(Situation situation, boolean calculateBounds)
    {
        super(false);

        this.situation = situation;

        // run and updateMessages repeat this check and dereference rrpDecoder when it answers "old
        // kernel". The answer must therefore stay the same for the task's lifetime.
        if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation))
        {
            rrpDecoder = new RRPDecoder(calculateBounds, situation.getStabilityResultManager(), true);
        }
        else
        {
            rrpDecoder = null;
        }
        this.resultSize = 0L;
    }

    /**
     * Stop the thread as soon as possible.
     * This method is called by the "stop" button.
     */
    @Override
    public void stop()
    {
        super.stop();
        // Also stops the decoder, so a long decode can return early; with the new kernel there is
        // nothing to stop.
        if (rrpDecoder != null)
        {
            rrpDecoder.stop();
        }
    }

    /**
     * Decodes the results and updates the display.
     */
    @Override
    public void run()
    {
        try
        {
            if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation))
            {

                // The size is read before decoding, and the cartouche panel is refreshed right
                // after.
                resultSize = situation.getStabilityResultManager().getResultSize();
                MainFrame.getMainFrame().getCartouchePanel().update();

                // The label switches to its isovalue variant when the situation supports
                // isovalues. The percentage is appended later by updateMessages under READING_KEY.
                whiteboard.addContent(new VariableText(Resource.getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));

                // Fills the situation's result manager and reports progress on the whiteboard.
                rrpDecoder.decode(whiteboard);

                CRIDecoder criDecoder = rrpDecoder.getCRIDecoder();
                // Without a CRI decoder, run returns here, skipping both the panel update and the
                // Fmin report.
                if (criDecoder == null)
                {
                    return;
                }
                try
                {
                    // Reinforcement stresses are read for the surface number the CRI decoder
                    // reports as critical, then attached to the critical failure surface.
                    RENDecoder renDecoder = new RENDecoder(situation.getStabilityResultManager(), criDecoder.getCriticalSurfaceNumber());
                    renDecoder.decode();
                    situation.getStabilityResultManager().getCriticalFailureSurface().setReinforcementStresses(renDecoder.getReinforcementStresses());
                    situation.getStabilityResultManager().setXQValues(null);
                }
                catch (DecoderException | NullPointerException e)
                {
                    // only logged, the task is not marked as failed
                    Common.getLogger().warn("DecodingStandardResultTask try/catch interne " + e.toString());
                }
            }
            // Reached by both kernels, after any old-kernel decoding.
            MainFrame.getMainFrame().getCartouchePanel().update();

            // Panel changes must run on the event dispatch thread. Because they are posted, they
            // may run after this method has already written Fmin.
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), getClass().getSimpleName() + "Thread")
            {
                public void run2()
                {
                    if (situation.getStabilityResultManager().areResultsLoaded())
                    {
                        // The panel type follows the class of the first failure surface. Circles
                        // and polylines are further split by whether the method is PERTURBATIONS;
                        // spirals have a single type. Any other class leaves the property panel
                        // unchanged, but the graphical panel is still refreshed.
                        if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureCircle)
                        {
                            if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
                            {
                                MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_CIRCULAR_SURFACE, situation));
                            }
                            else
                            {
                                MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_CIRCULAR_SURFACE, situation));
                            }
                        }
                        else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailurePolyline)
                        {
                            if (situation.getCalculationMethod().equals(CalculationMethod.PERTURBATIONS))
                            {
                                MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(DisplayResultTableType.PERTURBATIONS_POLYGONAL_SURFACE, situation));
                            }
                            else
                            {
                                MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(DisplayResultTableType.NON_PERTURBATIONS_POLYGONAL_SURFACE, situation));
                            }
                        }
                        else if (situation.getStabilityResultManager().getFailureSurface(0) instanceof FailureSpiral)
                        {
                            MainFrame.getMainFrame().setPropertyPanel(new StandardResultPropertyPanel(DisplayResultTableType.YIELD_DESIGN_LOGARITHMIC_SPIRAL_SURFACE, situation));

                        }
                    }
                    else
                    {
                        // With no results loaded, the result files are removed and the plain
                        // situation panel is shown instead.
                        situation.removeResultFiles();
                        MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(situation));
                    }
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                }
            });

            // A stop skips only the whiteboard report; the UI update posted above still runs.
            if (stopped.get()) return;

            if (!situation.getStabilityResultManager().areResultsLoaded())
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            else
            {
                // For yield design, XF is appended after Fmin. An example output is "Fmin=1.23
                // (XF=1.50)", depending on the formatter.
                String fMin = PropertyPanelUtils.formatSafetyCoefficient(rrpDecoder != null ? rrpDecoder.getFMin() : situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
                if (situation.getCalculationMethod().isYieldDesign())
                {
                    whiteboard.addContent(new Text("Fmin=" + fMin + " (XF=" + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()) + ")", Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
                }
                else whiteboard.addContent(new Text("Fmin=" + fMin, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
            }
        }
        catch (Exception e)
        {
            Common.getLogger().warn("DecodingResultTask try/catch principal " + e.toString());
            // A decoder failure caused by an XML parse error is shown as "no results" rather than
            // as the raw exception text.
            if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException)
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            else
            {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            }
            e.printStackTrace();
            // onError is set before finished, so both flags are set when an exception is caught.
            onError = true;
        }

        finished = true;
    }

    /**
     * Updates the reading percentage.
     */
    @Override
    public void updateMessages()
    {
        // whiteboard is null until setWhiteboard is called; before that there is nothing to
        // update.
        if (whiteboard == null) return;
        if (!KernelManager.shouldUseNewKernel(ProjectUtils.getProject(), situation))
        {
            // Only the old kernel has a decoder to report progress. Its percentage is formatted
            // with GUIFactory.DECIMAL_FORMATTER_0, and "%" is appended.
            whiteboard.setVariableText(READING_KEY, Tools.formatValue(rrpDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0) + "%");
        }
    }
    
    /**
     * Returns 0 until run has read the size. It remains 0 when the new kernel is used.
     */
    public long getResultSize() {
        return resultSize;
    }
}
