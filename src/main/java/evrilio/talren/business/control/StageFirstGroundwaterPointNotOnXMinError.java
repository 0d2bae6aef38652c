package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.common.Tools;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si le premier point de la nappe n'est pas à l'abscisse minimale du projet
 */
public class StageFirstGroundwaterPointNotOnXMinError extends AbstractCachedControl<Stage> {

    /** tolérance sur l'abscisse des extrémités de la ligne d'eau */
    private static final double X_TOLERANCE = 0.001;

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageFirstGroundwaterPointNotOnXMinError(Stage pStage) {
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
        if (controllable.getGroundwaterPointCount() == 0) {
            return true;
        }
        return Tools.areApproximatelyEqual(controllable.getGroundwaterPoint(0).getX(), controllable.getProject().getXMin(), X_TOLERANCE);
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
        return Resource.getLabel("nappe_premier_point_xmin_erreur"); //$NON-NLS-1$
    }
}
