package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si le premier point du fond de nappe n'est pas à l'abscisse minimale du projet
 */
public class StageFirstGroundwaterBottomPointNotOnXMinError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageFirstGroundwaterBottomPointNotOnXMinError(Stage pStage) {
        super(pStage, "fond_nappe_premier_point_xmin_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // An empty bottom line passes here, so point 0 is never read when there are no points. Too
        // few points are reported by StageNotEnoughGroundwaterBottomPointError.
        return !hasGroundwaterBottom() || controllable.getGroundwaterBottomPointCount() == 0
                || isOnBound(controllable.getGroundwaterBottomPoint(0).getX(), controllable.getProject().getXMin());
    }
}
