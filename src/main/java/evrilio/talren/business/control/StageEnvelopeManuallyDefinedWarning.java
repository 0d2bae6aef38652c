/*
 * Cached control on a stage that passes when its envelope is not manually defined, and otherwise
 * reports a warning-level message from the label resources.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * Avertissement indiquant que l'enveloppe de la phase a &eacute;t&eacute; d&eacute;finie manuellement.
 */
public class StageEnvelopeManuallyDefinedWarning extends AbstractCachedControl<Stage>
{
	public StageEnvelopeManuallyDefinedWarning(Stage stage)
	{
		super(stage);
	}

	@Override
	protected boolean isPassedImpl()
	{
		// Negated so that a manual envelope makes the control fail.
		return !controllable.isEnvelopeManuallyDefined();
	}

	@Override
	public ControlGravity getGravity()
	{
		return ControlGravity.WARNING;
	}

	@Override
	public String getMessage()
	{
		return Resource.getLabel("enveloppe_manuelle_avertissement");
	}
}
