/*
 * Decodes reinforcement stresses with a GeneralRENDecoder built on the situation's stability
 * result manager, then stores each decoded set on the matching failure surface. Progress appears
 * on the whiteboard as one variable text line. run decodes first, then copies the results surface
 * by surface, checking the stop flag after decoding and after each surface. stop also halts the
 * decoder, and updateMessages shows the decoder's own percentage.
 */
package evrilio.talren.gui.task;

import evrilio.common.GUIFactory;
import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.common.task.SimpleTask;
import evrilio.common.task.Styles;
import evrilio.common.task.Text;
import evrilio.common.task.VariableText;
import evrilio.talren.business.Situation;
import evrilio.talren.file.GeneralRENDecoder;

public class DecodeAllReinforcementStressesTask extends SimpleTask {

	// Attributs
	private final Situation situation;
	private final GeneralRENDecoder renDecoder;

	// Constantes
	private final static VariableText.Key DECODING_KEY = new VariableText.DefaultKey("decoding");

	// Méthodes
	// Constructeurs & Pseudo-Destructeurs
	public DecodeAllReinforcementStressesTask(Situation situation) {
		super(true);
		this.situation = situation;
		this.renDecoder = new GeneralRENDecoder(situation.getStabilityResultManager());
	}

	@Override
	public void stop() {
		super.stop();
		renDecoder.stop();
	}

	@Override
	public void run() {
		try {
			whiteboard.addContent(new VariableText(Resource.getLabel("lecture_stress") + "...", Styles.NORMAL_STYLE,	DECODING_KEY));
			renDecoder.decode();
			if (stopped.get()) {
				return;
			}
			for (int i=0; i<situation.getStabilityResultManager().getFailureSurfaceCount(); i++) {
				// Decoder indices start at 1 while surfaces start at 0, so surface 0 receives
				// decoder set 1, surface 1 receives set 2, and so on.
				situation.getStabilityResultManager().getFailureSurface(i).setReinforcementStresses(renDecoder.getReinforcementStresses(i+1));
				if (stopped.get()) {
					return;
				}
			}
		}
		catch(Exception e) {
			whiteboard.addContent(new Text(e.toString(), Styles.ERROR_STYLE));
			e.printStackTrace();
			onError = true;
		}
		// Also reached after an exception, but skipped when run returned early on stop.
		whiteboard.setVariableText(DECODING_KEY, "100.0%");
		finished = true;
	}


	@Override
	public void updateMessages() {
		whiteboard.setVariableText(DECODING_KEY, Tools.formatValue(renDecoder.getPercentage(), GUIFactory.DECIMAL_FORMATTER_0)+"%");
	}

}
