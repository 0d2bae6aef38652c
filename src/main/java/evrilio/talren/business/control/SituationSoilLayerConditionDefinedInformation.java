/*
 * Information-level check that names the soil layer a situation's soil layer condition applies to,
 * along with the condition type. It fails only when a layer is set and the situation is not a
 * local external wall calculation within a wall-calculation project.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlySoilLayerCondition;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallStabilityCalculationType;

/**
 * Rappel de la couche sur laquelle le passage a lieu.
 */
public class SituationSoilLayerConditionDefinedInformation
	extends AbstractCachedControl<ReadOnlySituation>
{
	private final ReadOnlySoilLayerCondition soilLayerCondition;
	
	public SituationSoilLayerConditionDefinedInformation (ReadOnlySituation situation,
		ReadOnlySoilLayerCondition soilLayerCondition)
	{
		super(situation);
		this.soilLayerCondition = soilLayerCondition;
	}

	@Override
	protected boolean isPassedImpl()
	{
		boolean wallPossible = controllable.getStage().getProject().getStabilityCalculationType()
			== StabilityCalculationType.WALL_CALCULATION;
		// The situation's own wall type counts only when the project itself uses wall calculation.
		boolean wallCalculation = wallPossible 
			&& controllable.getWallStabilityCalculationType()
			== WallStabilityCalculationType.LOCAL_EXTERNAL_CALCULATION;

		if (wallCalculation) return true;
		if (soilLayerCondition.getSoilLayer() == null) return true;
		return false;
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.INFORMATION;
	}

	@Override
	public String getMessage()
	{
		// The layer is dereferenced here; it is non-null whenever isPassedImpl has returned false.
		return Resource.getLabel2 ("condition_passage_sur_couche")
			.withString ("%c").replacedBy (soilLayerCondition.getSoilLayer().getName())
			.withString ("%t").replacedBy (soilLayerCondition.getSoilLayerConditionType().toString())
			.compiled();
	}
}
