/*
 * Error-level control on a stage: when the earth pressure wizard is on, the stage's first
 * situation must use the YIELD_DESIGN calculation method, and the control fails otherwise.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMethod;
import evrilio.talren.business.Stage;

public class StageWizardModelIsNotYieldDesignError extends AbstractCachedControl<Stage>{

	/**
	 * @param controllable
	 *            phase concernée par le contrôle
	 */
	public StageWizardModelIsNotYieldDesignError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
			
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		
		// This count test keeps getSituation(0) from being called on a stage with no situations,
		// and that case passes.
		if (controllable.getSituationCount() ==0){
			return true;
		}
		
		
		// Only situation 0 is compared; any later situations are never examined.
		return controllable.getSituation(0).getCalculationMethod()==CalculationMethod.YIELD_DESIGN;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("situation_modele_pas_calcul_rupture");
	}
}
