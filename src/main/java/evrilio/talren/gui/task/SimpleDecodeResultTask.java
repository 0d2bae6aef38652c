/*
 * Decodes a situation's stability results with an RRPDecoder, then reports on the whiteboard
 * either the Fmin value or a no-results message. The decoder is created in the constructor so that
 * stop can forward to it. Because run blocks until decoding ends, callers can invoke it inline
 * with a shared whiteboard, as the print preparation does.
 */
package evrilio.talren.gui.task;

import org.jdom.input.JDOMParseException;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.talren.business.Situation;
import evrilio.talren.file.DecoderException;
import evrilio.talren.file.RRPDecoder;

public class SimpleDecodeResultTask extends SimpleTask {
    private final Situation situation;
    private final RRPDecoder rrpDecoder;
    
    public SimpleDecodeResultTask(Situation situation,
            boolean calculateBounds) {
        super(false);
        this.situation = situation;
        // The calculateBounds flag is passed straight to the decoder along with the situation.
        rrpDecoder = new RRPDecoder(calculateBounds, situation, false);
    }
    
    /**
     * Forwarding the stop to the decoder asks a decode already in progress to end, not only the
     * check that follows it in run.
     */
    public void stop() {
        super.stop();
        rrpDecoder.stop();
    }
    
    public void run() {
        try {
            // The heading uses a different label when the situation is compatible with isovalue.
            whiteboard.addContent(new Text(
                    Resource.getLabel(situation.isCompatibleWithIsovalue() ?
                            "depouillement_resultats2" : "depouillement_resultats") + "...",
                            Styles.NORMAL_STYLE));
            
            rrpDecoder.decode(whiteboard);
            
            // A stop during decoding returns before any result message, and finished is then never
            // set.
            if (stopped.get()) return;
            
            if (!situation.getStabilityResultManager().areResultsLoaded()) {
                whiteboard.addContent(new Text(
                        Resource.getLabel("pas_de_resultats") + ".", Styles.ERROR_STYLE));
            } else {
                // Fmin is read from the decoder and formatted with DECIMAL_FORMATTER_0000 in the
                // Fmin style.
                whiteboard.addContent(new Text(
                        "Fmin=" + Tools.formatValue(rrpDecoder.getFMin(), GUIFactory.DECIMAL_FORMATTER_0000),
                        Styles.F_MIN_STYLE));
            }
        } catch (Exception e) {
            // An XML parse error wrapped in a DecoderException counts as no results; any other
            // exception is shown as its toString text.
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
    
    public void updateMessages() {}
}
