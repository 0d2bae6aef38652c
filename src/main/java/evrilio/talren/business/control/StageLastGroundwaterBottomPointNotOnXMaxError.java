package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si le dernier point du fond de nappe n'est pas à l'abscisse maximale du projet
 */
public class StageLastGroundwaterBottomPointNotOnXMaxError extends AbstractCachedControl<Stage> {

    /** tolérance sur l'abscisse des extrémités de la ligne d'eau */
    private static final double X_TOLERANCE = 0.001;

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageLastGroundwaterBottomPointNotOnXMaxError(Stage pStage) {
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
        return Tools.areApproximatelyEqual(controllable.getGroundwaterBottomPoint(controllable.getGroundwaterBottomPointCount() - 1).getX(), controllable.getProject().getXMax(), X_TOLERANCE);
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
        return Resource.getLabel("fond_nappe_dernier_point_xmax_erreur"); //$NON-NLS-1$
    }
}
