/*
 * Error-level control on a stage: when the earth pressure wizard is on, the first situation's
 * variability manager must report study type NONE, and the control fails otherwise.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;
import evrilio.talren.business.variability.VariabilityManager;

public class StageWizardModelIsStudyError extends AbstractCachedControl<Stage>{

	/**
	 * @param controllable
	 *            phase concernée par le contrôle
	 */
	public StageWizardModelIsStudyError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
			
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}
		
		// This guards getSituation(0) on a stage that has no situations, and such a stage passes
		// this control.
		if (controllable.getSituationCount() ==0){
			return true;
		}
		
		// Any study type other than NONE on situation 0 fails; the other situations are not looked
		// at.
		return controllable.getSituation(0).getVariabilityManager().getStudyType()==VariabilityManager.StudyType.NONE;		
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("situation_modele_pas_etude_variation");
	}
}
