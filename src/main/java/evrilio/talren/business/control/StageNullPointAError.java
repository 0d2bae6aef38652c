package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * contrôle que le point A soit non nul
 */
public class StageNullPointAError extends AbstractCachedControl<Stage> {

    /**
     * contrôle que le point A soit non nul
     * 
     * @param pStage l'étape possédant le point A.
     */
    public StageNullPointAError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Point A is required only when the earth pressure wizard is used. Otherwise the control
        // passes.
        if (!controllable.isEarthPressureWizard()) {
            return true;
        }

        // Only presence is checked here. The coordinates of point A are not validated.
        return controllable.getPointA() != null;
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
        return Resource.getLabel("point_a_non_defini"); //$NON-NLS-1$
    }
}
