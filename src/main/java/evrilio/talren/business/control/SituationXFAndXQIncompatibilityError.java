package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Control failing when the automatic XF search is combined with the XQ calculation.
 */
public class SituationXFAndXQIncompatibilityError extends AbstractCachedControl<Situation> {

	public SituationXFAndXQIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// bypass the control for Slice Method calculations
		if (controllable.getCalculationMethod().isSliceMethod())
			return true;
		// Fails only when the automatic XF search and the XQ calculation are both on; either one
		// alone passes.
		return ! controllable.getXFSearchType().isAutomatic()
				|| ! controllable.isXQCalculationEnabled();
	}
	
	@Override
	public ControlGravity getGravity() {
		// A failure is reported as an error, not a warning.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("incompatibilite_xf_xq_erreur");
	}

}
