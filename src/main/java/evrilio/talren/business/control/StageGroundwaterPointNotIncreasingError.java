package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si les abscisses des points de la nappe ne sont pas croissantes
 */
public class StageGroundwaterPointNotIncreasingError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageGroundwaterPointNotIncreasingError(Stage pStage) {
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
        var points = controllable.getGroundwaterPoints();
        for (int i = 1; i < points.size(); i++) {
            if (points.get(i - 1).getX() > points.get(i).getX()) {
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
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }
}
