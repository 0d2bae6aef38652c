package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CalculationMode;
import evrilio.talren.business.NailHeadStressProcessType;
import evrilio.talren.business.CompiledNail;
import evrilio.talren.business.Situation;

/**
 * Control failing when the automatic XF search is combined with the nail head stress.
 */
public class SituationXFAndXTIncompatibilityError extends AbstractCachedControl<Situation> {

	public SituationXFAndXTIncompatibilityError(Situation controllable) {
		super(controllable);
	}

	/**
	 * Slice method calculations always pass. Otherwise the control fails only if an enabled,
	 * tensile-calculated, internal-external nail uses automatic head stress adjustment while the
	 * XF search is automatic and nail head stress is enabled.
	 */
	@Override
	protected boolean isPassedImpl() {
		// bypass the control for Slice Method calculations
		if (controllable.getCalculationMethod().isSliceMethod())
			return true;
		// enabled, tensile-calculated, internal-external nails of the stage
		var nails = controllable.getStage()
			.getProject()
			.getCompiledReinforcements(CompiledNail.class)
			.stream()
			.filter(aNail -> controllable.getStage().isReinforcementEnabled(aNail.getSignature()))
			.filter(aNail -> aNail.getCalculationRule().isTensileCalculated())
			.filter(aNail -> aNail.getTensileCalculationMode() == CalculationMode.INTERNAL_AND_EXTERNAL);
		// no such nail uses the automatic head stress adjustment
		var noAutomaticAdjustmentNail = 
			nails.allMatch(aNail -> controllable.getHeadStressProcessTypeForNail(aNail.getSignature())
				!= NailHeadStressProcessType.AUTOMATIC_ADJUSTMENT);
		// An empty nail stream also passes here, since allMatch on no element is true. The stream
		// is consumed by allMatch and cannot be reused afterwards.
		if (noAutomaticAdjustmentNail)
			return true;
		else
			return ! controllable.getXFSearchType().isAutomatic()
					|| ! controllable.isNailHeadStressEnabled();
	}
	
	@Override
	public ControlGravity getGravity() {
		return ControlGravity.ERROR;
	}

	@Override
	public String getMessage() {
		return Resource.getLabel("incompatibilite_xf_xt_erreur");
	}

}
