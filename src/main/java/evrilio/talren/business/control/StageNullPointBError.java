/*
 * Error-level control on a stage: it passes whenever the earth pressure wizard is off, and
 * otherwise only when the stage has a point B set.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

public class StageNullPointBError extends AbstractCachedControl<Stage>{

	/**
	 * @param controllable
	 *            phase concernée par le contrôle
	 */
	public StageNullPointBError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}		
		
		// With the wizard on, a null point B alone makes the control fail.
		return controllable.getPointB() != null;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("point_b_non_defini");
	}
}
