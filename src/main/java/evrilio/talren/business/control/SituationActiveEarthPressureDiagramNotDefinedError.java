/*
 * Flags as an error a situation where a manually entered active earth pressure diagram has no
 * legs. The control passes unless the project and situation use a wall calculation, a wall is
 * selected and the active diagram is fully entered by hand. The diagram obtained with a null
 * action is tested first, then each wall action's diagram, keeping only actions that are enabled,
 * lie upstream and whose load or load group is enabled in the stage; the first empty diagram fails
 * the control.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledLoad;
import evrilio.talren.business.EarthPressureDeterminationType;
import evrilio.talren.business.ReadOnlyLoadGroup;
import evrilio.talren.business.ReadOnlySituation;
import evrilio.talren.business.ReadOnlyWallAction;
import evrilio.talren.business.ReadOnlyWallEarthPressureDiagram;
import evrilio.talren.business.StabilityCalculationType;
import evrilio.talren.business.WallRelativeLocationCalculator;

public class SituationActiveEarthPressureDiagramNotDefinedError extends AbstractCachedControl<ReadOnlySituation> {

	public SituationActiveEarthPressureDiagramNotDefinedError(ReadOnlySituation situation) {
		super(situation);
	}

	@Override
	protected boolean isPassedImpl() {
		boolean wallPossible = (controllable.getStage().getProject().getStabilityCalculationType() == StabilityCalculationType.WALL_CALCULATION);
		boolean wallCalculation = wallPossible && controllable.getWallStabilityCalculationType().isWallCalculation();
		if (!wallCalculation) {
			return true;
		}
		if (controllable.getSelectedWall() == null) {
			return true; // Not applicable (wall calculation is selected without having a wall)
		}

		if (controllable.getWallActiveEarthPressureDeterminationType() != EarthPressureDeterminationType.FULLY_MANUAL_ENTRY) {
			return true; // Not applicable (the earth pressure diagram is not fully entered manually)
		}

		// The diagram requested with a null action is checked before any per-action diagram, so an
		// empty one fails without looking at actions.
		if (!isDiagramDefined(controllable.getWallActiveEarthPressureDiagramForAction(null))) {
			return false;
		}
		for (ReadOnlyWallAction theAction : controllable.getWallActions().stream()
				.filter(anAction -> {
					// A compiled load that matches the signature but belongs to a group is skipped
					// here; grouped loads are only found through their group's signature below.
					CompiledLoad load = controllable.getStage().getProject().getCompiledLoads().stream()
							.filter(aLoad -> aLoad.getSignature().equals(anAction.getLoad()))
							.filter(aLoad -> aLoad.getGroup() == null)
							.findAny().orElse(null);
					if (load != null) {
						return controllable.getStage().isLoadEnabled(load.getSignature());
					}
					ReadOnlyLoadGroup group = controllable.getStage().getProject().getCompiledLoads().stream()
							.filter(aLoad -> aLoad.getGroup() != null)
							.map(CompiledLoad::getGroup)
							.filter(aGroup -> aGroup.getSignature().equals(anAction.getLoad()))
							.findAny().orElse(null);
					if (group != null) {
						return controllable.getStage().isLoadEnabled(group.getSignature());
					}
					// Actions tied to neither an ungrouped load nor a group are excluded, so their
					// diagrams are never checked.
					return false;
				})
				.filter(ReadOnlyWallAction::isEnabled)
				.filter(anAction -> new WallRelativeLocationCalculator(anAction).compute().isUpstream())
				.toArray(ReadOnlyWallAction[]::new)) {
			if (!isDiagramDefined(controllable.getWallActiveEarthPressureDiagramForAction(theAction))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("plan_fictif_poussee_non_defini");
	}

	/**
	 * A diagram counts as defined once it has at least one leg; whether its legs join up is not
	 * tested here.
	 */
	private boolean isDiagramDefined(ReadOnlyWallEarthPressureDiagram diagram) {
		return (diagram.getLegCount() > 0);
	}
}
