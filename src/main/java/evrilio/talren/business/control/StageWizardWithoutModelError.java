package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Contrôle vérifiant que pour chaque phase en cours de rédaction
 * grâce à l'assistant de poussée, il y a au moins une situation définie.
 */
public class StageWizardWithoutModelError extends AbstractCachedControl<Stage>{

	/**
	 * @param controllable
	 *            phase concernée par le contrôle
	 */
	public StageWizardWithoutModelError(Stage controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// Non-wizard stages need no model situation, so they always pass.
		if (!controllable.isEarthPressureWizard()) {
			return true;
		}		
		
		// A single situation is enough to pass.
		return controllable.getSituationCount()>0;
	}

	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("vous_devez_creer_situation_modele");
	}
}
