package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * contrôle que N soit strictement positif
 */
public class StageNullNError extends AbstractCachedControl<Stage> {

    /**
     * contrôle que N soit strictement positif
     * 
     * @param pStage l'étape possédant N.
     */
    public StageNullNError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // N is checked only when the earth pressure wizard is used. Otherwise the control always
        // passes.
        if (!controllable.isEarthPressureWizard()) {
            return true;
        }

        // 0 and negative values fail. N must be at least 1.
        return controllable.getN() >= 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("n_strictement_positif"); //$NON-NLS-1$
    }
}
