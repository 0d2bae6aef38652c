/*
 * Checks a situation and fails, at information level only, when variable parameters are defined
 * but won't be used. The check passes in a wall calculation or under VARIABILITY analysis.
 * Otherwise it passes only when no variable parameter is defined.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ParametricalAnalysis;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.StabilityCalculationType;

public class SituationVariabilityUnusedParameterInformation extends AbstractCachedControl<ReadOnlySituation> {
	public SituationVariabilityUnusedParameterInformation(ReadOnlySituation readOnlySituation) {
		super(readOnlySituation);
	}

	@Override
	protected boolean isPassedImpl() {
		// The situation's wall type is only consulted when the project's calculation type is
		// WALL_CALCULATION.
		boolean wallPossible = this.controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION;
		boolean wallCalculation = wallPossible && this.controllable.getWallStabilityCalculationType().isWallCalculation();
		if (wallCalculation) {
			return true;
		}
		if (this.controllable.getParametricalAnalysis() == ParametricalAnalysis.VARIABILITY) {
			return true;
		}
		// Fails as soon as at least one variable parameter exists outside the two cases above.
		return this.controllable.getVariableParameterCount() == 0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("des_parametres_variables_sont_definis_pour_rien");
	}
}
