package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si les abscisses des points du fond de nappe ne sont pas croissantes
 */
public class StageGroundwaterBottomPointNotIncreasingError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageGroundwaterBottomPointNotIncreasingError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.GROUNDWATER
                || !controllable.isGroundwaterBottomDefined()) {
            return true;
        }
        var points = controllable.getGroundwaterBottomPoints();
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
        return Resource.getLabel("fond_nappe_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }
}
