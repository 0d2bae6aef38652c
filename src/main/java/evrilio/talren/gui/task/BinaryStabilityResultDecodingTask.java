/*
 * Decodes the stability result stream of one situation, then refreshes the display from what was
 * decoded. run reads two header integers from the OUT result file. Only for message type 1 does it
 * hand the rest of the stream to the ResultDecoder, optionally derive isovalue and safety-factor
 * bounds from the decoded surfaces, and compile the isovalues. The property panel is then swapped
 * on the Swing thread according to the type of the first failure surface, and the minimum safety
 * factor, or an error, is written to the whiteboard. Failures are caught, shown on the whiteboard
 * and flagged through onError.
 */
package evrilio.talren.gui.task;

import java.io.DataInputStream;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.LoggedThread;
import evrilio.common.ProgressMonitor;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.Situation;
import evrilio.talren.business.result.Center;
import evrilio.talren.business.result.FailureCircle;
import evrilio.talren.business.result.FailurePolyline;
import evrilio.talren.business.result.FailureSpiral;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.business.result.StandardResultFileExtension;
import evrilio.talren.file.Config;
import evrilio.talren.file.DecoderException;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.DisplayResultTableType;
import evrilio.talren.gui.propertypanel.PropertyPanelUtils;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.StandardResultPropertyPanel;
import evrilio.talren.kernel.DecodingType;
import evrilio.talren.kernel.DefaultBinaryReader;
import evrilio.talren.kernel.ResultDecoder;

/**
 * A task to read slip surfaces result and abacus.
 */
public class BinaryStabilityResultDecodingTask extends SimpleTask
{
    private final Situation situation;
    private final boolean calculateBounds;
    /**
     * Built once per task from the current project, and used only when no failure surface is
     * loaded yet.
     */
    private final ResultDecoder resultDecoder;
    /**
     * Taken from the result manager at the start of run. It stays 0 until then and is exposed
     * through getResultSize.
     */
    private long resultSize;

    /**
     * Key of the "reading" line on the whiteboard, so that later updates can address that same
     * line.
     */
    private final static VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

    /**
     * Constructor
     *
     * @param situation  situation whose results are read
     * @param calculateBounds  true to calculate bounds
     */
    public BinaryStabilityResultDecodingTask(Situation situation, boolean calculateBounds)
    {
        super(false);
        this.situation = situation;
        this.calculateBounds = calculateBounds;
        resultDecoder = new ResultDecoder(ProjectUtils.getProject());
        this.resultSize = 0L;
    }

    /**
     * Stop the thread as soon as possible.
     * This method is called by the "stop" button.
     */
    @Override
    public void stop()
    {
        // Only the inherited stop flag is set. The isovalue compilation sees it through the
        // ProgressMonitor built on that flag, and run checks it before writing the summary.
        super.stop();
    }

    /**
     * Decodes the binary results and updates the display.
     */
    @Override
    public void run()
    {
        try
        {
            // Read before decoding so that the cartouche panel, updated just after, can show it.
            resultSize = situation.getStabilityResultManager().getResultSize();
            MainFrame.getMainFrame().getCartouchePanel().update();

            whiteboard.addContent(new VariableText(Resource.getLabel(situation.isCompatibleWithIsovalue() ? "depouillement_resultats2" : "depouillement_resultats") + "...", Styles.NORMAL_STYLE, READING_KEY));

            // Decoding is skipped when surfaces are already in the manager, so a second run over
            // loaded results does not decode them again. Bounds and isovalues are still
            // recomputed.
            boolean shouldLoadResults = situation.getStabilityResultManager().getFailureSurfaceCount() == 0;

            try (DataInputStream inputStream = new DataInputStream(situation.getStabilityResultManager().getResultFileInputStream(StandardResultFileExtension.OUT)))
            {
                // Both header integers are consumed in this order whatever follows. The version is
                // passed to the decoder so that it can read the payload of that protocol.
                int protocolVersion = inputStream.readInt();
                int messageType = inputStream.readInt();
                // Any other message type means the file carries no results: nothing is decoded and
                // a line goes to standard output.
                if (messageType == 1)
                {

                    if (shouldLoadResults)
                    {
                        resultDecoder.decode(new DefaultBinaryReader(inputStream), protocolVersion, DecodingType.ALL_SURFACES_BUT_ONLY_CRITICAL_SURFACE_SLICES, whiteboard);

                    }
                    if (calculateBounds)
                    {
                        // The lower bound comes from the critical surface. An infinite value is
                        // replaced by 0 so that the isovalue range stays finite.
                        double fMin = situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF();

                        if (Double.isInfinite(fMin))
                        {
                            fMin = 0.0;
                        }
                        situation.getStabilityResultManager().setIsovalueFMin(fMin);

                        // The upper isovalue bound is the largest per-center minimum, starting
                        // from 0, so with no centers it stays 0. An infinite maximum is capped at
                        // 1000.
                        double fMax = 0.0;
                        for (Center center : situation.getStabilityResultManager().getFMinForCenters().getCenters())
                        {
                            if (center.getFMin() > fMax) fMax = center.getFMin();
                        }

                        if (Double.isInfinite(fMax))
                        {
                            fMax = 1000.0;
                        }
                        // With the force-a-fifth option only the lowest fifth of the range is
                        // kept: fMin 1.2 and fMax 3.2 give an upper bound of 1.2 + 2.0 / 5 = 1.6.
                        if (Config.getConfig().isForceAFifth())
                        {
                            situation.getStabilityResultManager().setIsovalueFMax(fMin + (fMax - fMin) / 5);
                        }
                        else situation.getStabilityResultManager().setIsovalueFMax(fMax);

                        situation.getStabilityResultManager().setInferiorBoundFValue(fMin);

                        // The superior bound is computed separately, from the total F of all
                        // decoded surfaces. It again starts from 0 and is capped at 1000 when
                        // infinite.
                        fMax = 0.0;
                        for (FailureSurface failureSurface : situation.getStabilityResultManager().getFailureSurfaces())
                        {
                            if (failureSurface.getTotalF() > fMax) fMax = failureSurface.getTotalF();
                        }

                        if (Double.isInfinite(fMax))
                        {
                            fMax = 1000.0;
                        }
                        situation.getStabilityResultManager().setSuperiorBoundFValue(fMax);
                    }
                    // Runs whether or not bounds were recalculated, using the bounds the manager
                    // already holds.
                    situation.getStabilityResultManager().compileIsovalue(new ProgressMonitor(stopped), whiteboard);
                }
                else {
                    System.out.println("No results to read because message type is " + messageType);
                }
            }
            MainFrame.getMainFrame().getCartouchePanel().update();

            // Panel changes are queued on the Swing thread. The rest of run continues on the task
            // thread without waiting for them.
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(), getClass().getSimpleName() + "Thread")
            {
                public void run2()
                {
                    if (situation.getStabilityResultManager().areResultsLoaded())
                    {
                        // The first surface decides the panel. Circles and polylines are split by
                        // whether the method is perturbations, spirals use the yield-design panel,
                        // and any other surface type leaves the current panel in place.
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
                        // Without loaded results the situation panel is shown instead.
                        MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(situation));
                    }
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                }
            });

            // Once stopped, no summary line is written.
            if (stopped.get()) return;

            if (!situation.getStabilityResultManager().areResultsLoaded())
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            else
            {
                String fMin = PropertyPanelUtils.formatSafetyCoefficient(situation.getStabilityResultManager().getCriticalFailureSurface().getTotalF());
                // For yield-design calculations with a non-automatic XF search, the XF used is
                // printed next to Fmin.
                if (situation.getCalculationMethod().isYieldDesign() && !situation.getXFSearchType().isAutomatic())
                {
                    whiteboard.addContent(new Text("Fmin=" + fMin + " (XF=" + PropertyPanelUtils.formatSafetyCoefficient(situation.getXF()) + ")", Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
                }
                else whiteboard.addContent(new Text("Fmin=" + fMin, Styles.UNANALYZED_SECURITY_COEFFICIENT_STYLE));
            }
        }
        catch (Exception e)
        {
            Common.getLogger().warn("DecodingBinaryResultTask try/catch principal " + e.toString());
            // A decoder failure caused by a JDOM parse error is reported as "no results". Any
            // other exception is shown as its text.
            if (e instanceof DecoderException && e.getCause() instanceof JDOMParseException)
            {
                whiteboard.addContent(new Text(Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            else
            {
                whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
            }
            e.printStackTrace();
            onError = true;
        }

        finished = true;
    }

    /**
     * No progress message to update for binary results.
     */
    @Override
    public void updateMessages()
    {
        // No progress text is updated here.
        if (whiteboard == null) return;
    }
    
    public long getResultSize() {
        return resultSize;
    }
}
