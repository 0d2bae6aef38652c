package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si le premier point du fond de nappe n'est pas à l'abscisse minimale du projet
 */
public class StageFirstGroundwaterBottomPointNotOnXMinError extends AbstractCachedControl<Stage> {

    /** tolérance sur l'abscisse des extrémités de la ligne d'eau */
    private static final double X_TOLERANCE = 0.001;

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageFirstGroundwaterBottomPointNotOnXMinError(Stage pStage) {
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
        if (controllable.getGroundwaterBottomPointCount() == 0) {
            return true;
        }
        return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(0).getX(), controllable.getProject().getXMin(), X_TOLERANCE);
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
        return Resource.getLabel("fond_nappe_premier_point_xmin_erreur"); //$NON-NLS-1$
    }
}
