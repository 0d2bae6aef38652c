/*
 * Computes the drawing bounds of one single reinforcement, using the shared current project.
 */
package evrilio.talren.business;

import evrilio.common.DefaultGraphicalBounds;
import evrilio.common.GraphicalBounds;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;

public final class ReinforcementUtils {

	private ReinforcementUtils() {
		super();
	}

	public static GraphicalBounds getGraphicalBounds(final SingleReinforcement reinforcement, final PaintInfo paintInfo) {
		// With no current stage or situation, every reinforcement is drawn; otherwise the stage
		// decides by signature. A drawn one is bounded by its point-to-tail segment, and a hidden
		// one gets empty bounds.
		if (ProjectUtils.getProject().getCurrentStage() == null
				|| ProjectUtils.getProject().getCurrentStage().getCurrentSituation() == null
				|| ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(reinforcement.getSignature())) {
			return new DefaultGraphicalBounds(true).setAsUnionWithLine(reinforcement.getPoint(), reinforcement.getTailPoint());
		} else {
			return new DefaultGraphicalBounds(true);
		}
	}
}
