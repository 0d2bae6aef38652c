package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si la ligne de la nappe a moins de deux points
 */
public class StageNotEnoughGroundwaterPointError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNotEnoughGroundwaterPointError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER) {
            return true;
        }
        return controllable.getGroundwaterPointCount() >= 2;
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
        return Resource.getLabel("nappe_deux_points_erreur"); //$NON-NLS-1$
    }
}
