package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;
import evrilio.talren.business.variability.VariabilityManager.StudyType;

/**
 * Control failing when the automatic XF search is combined with a variability study.
 */
public class SituationXFAndVariabilityIncompatibilityError extends AbstractCachedControl<Situation> {

	/**
	 * The situation given here is the one this control checks.
	 */
	public SituationXFAndVariabilityIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// bypass the control for Slice Method calculations
		if (controllable.getCalculationMethod().isSliceMethod())
			return true;
		// Fails only when the XF search is automatic and a variability study is set; automatic XF
		// with StudyType.NONE passes.
		return ! controllable.getXFSearchType().isAutomatic()
				|| controllable.getVariabilityManager().getStudyType() == StudyType.NONE;
	}
	
	@Override
	public ControlGravity getGravity() {
		// A failure is reported as an error, not a warning.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("incompatibilite_xf_variabilite_erreur");
	}

}
