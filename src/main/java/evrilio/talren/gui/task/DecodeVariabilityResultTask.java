/*
 * Decodes the variability results of one situation on the task thread with an STYDecoder and
 * stores the decoded content in the situation's variability result manager. It then queues a Swing
 * update that chooses the property panel according to whether results were loaded. The stop flag
 * is checked between steps, and each early return also skips the finished flag set at the end of
 * run. Failures do not propagate: they are written to the whiteboard and set onError.
 */
package evrilio.talren.gui.task;

import javax.swing.SwingUtilities;

import org.jdom.input.JDOMParseException;

import evrilio.common.Common;
import evrilio.common.LoggedThread;
import evrilio.common.Resource;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.STYDecoder;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.propertypanel.SituationPropertyPanel;
import evrilio.talren.gui.propertypanel.VariabilityResultPropertyPanel;

public class DecodeVariabilityResultTask extends SimpleTask {
    private final Situation situation;
    /**
     * Key attached to the progress line that run adds before decoding starts.
     */
    private static final VariableText.Key READING_KEY = new VariableText.DefaultKey("reading");

    public DecodeVariabilityResultTask(Situation situation) {
        super(false);
        this.situation = situation;
    }
    
    public void run() {
        try {
            whiteboard.addContent(new VariableText(Resource.getLabel("depouillement_resultats") + "...",
                    Styles.NORMAL_STYLE, READING_KEY));
            
            // Each stop check comes before the next step, so a stop between steps skips the rest
            // of the decoding and the panel update.
            if (stopped.get()) return;
            STYDecoder styDecoder = new STYDecoder(situation);
            
            if (stopped.get()) return;
            styDecoder.decode(whiteboard);

            if (stopped.get()) return;
            // The manager receives the content only after decode has returned, so the
            // areResultsLoaded check below reads the freshly stored content.
            situation.getVariabilityResultManager().setContent(styDecoder.getContent());
            
            if (stopped.get()) return;
            if (!situation.getVariabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(
                        Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            }
            
            // Panel changes are queued on the Swing event thread with invokeLater rather than made
            // on the task thread, and areResultsLoaded is read again when the queued code runs.
            SwingUtilities.invokeLater(new LoggedThread(TaskDialog.getTaskDialog(),
                    this.getClass().getSimpleName() + "Thread") {
                public void run2() {
                    // after decoding, the situation must be displayed, the display depending of the results decoded
                    if (situation.getVariabilityResultManager().areResultsLoaded())
                        MainFrame.getMainFrame().setPropertyPanel(new VariabilityResultPropertyPanel(situation));
                    else {
                        // When nothing is loaded, the situation's result files are removed before
                        // falling back to the plain situation panel.
                        situation.removeResultFiles();
                        MainFrame.getMainFrame().setPropertyPanel(new SituationPropertyPanel(situation));
                    }

                    // update the graphical panel according to the current property panel
                    MainFrame.getMainFrame().getGraphicalPanel().update(true);
                }
            });
        } catch (Exception e) {
            Common.getLogger().warn("DecodingVariabilityResultTask try/catch principal " + e.toString());
            
            // A DecoderException caused by an XML parse error is reported as the usual no-results
            // message instead of the raw exception text.
            if (e instanceof DecoderException
                    && e.getCause() instanceof JDOMParseException) {
                whiteboard.addContent(new Text(
                        Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            } else {
                whiteboard.addContent(
                        new Text(e.toString(), Styles.ERROR_STYLE));
            }
            
            e.printStackTrace();
            onError = true;
        }

        finished = true;
    }

    public void updateMessages() {
    }
}
