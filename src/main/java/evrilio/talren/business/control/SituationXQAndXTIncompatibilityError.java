package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Situation;

/**
 * Control failing when the XQ calculation is combined with the nail head stress.
 */
public class SituationXQAndXTIncompatibilityError extends AbstractCachedControl<Situation> {

	public SituationXQAndXTIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	@Override
	protected boolean isPassedImpl() {
		// bypass the control for Slice Method calculations
		if (controllable.getCalculationMethod().isSliceMethod())
			return true;
		// Fails only when the XQ calculation and the nail head stress are both enabled; unlike the
		// XF controls, the XF search type plays no part.
		return ! controllable.isXQCalculationEnabled()
				|| ! controllable.isNailHeadStressEnabled();
	}
	
	@Override
	public ControlGravity getGravity() {
		// A failure is reported as an error, not a warning.
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("incompatibilite_xq_xt_erreur");
	}

}
