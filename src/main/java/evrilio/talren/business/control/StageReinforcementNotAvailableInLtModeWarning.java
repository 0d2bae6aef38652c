/*
 * Flags a stage that has at least one enabled reinforcement while the application runs in LT mode;
 * outside that mode the check always passes. The result comes from isPassedImpl, and the message
 * is a fixed label shown as a warning.
 */
package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.CompiledReinforcement;
import evrilio.talren.business.Stage;
import evrilio.talren.gui.Launcher;

/**
 * avertissement si, dans Talren LT, la phase a des renforcements actifs
 */
public class StageReinforcementNotAvailableInLtModeWarning extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageReinforcementNotAvailableInLtModeWarning(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Outside LT mode, reinforcements are not examined at all.
        if (!Launcher.isLtMode()) {
            return true;
        }
        for (CompiledReinforcement reinforcement : controllable.getProject().getCompiledReinforcements()) {
            // Enablement is looked up per stage by signature, so the first reinforcement enabled
            // in this stage fails the check; a project without reinforcements passes.
            if (controllable.isReinforcementEnabled(reinforcement.getSignature())) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.WARNING;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("renforcements_indisponibles_lt_avertissement"); //$NON-NLS-1$
    }
}
