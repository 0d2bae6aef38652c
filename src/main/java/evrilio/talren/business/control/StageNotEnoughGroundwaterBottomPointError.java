package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si la ligne du fond de nappe a moins de deux points
 */
public class StageNotEnoughGroundwaterBottomPointError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNotEnoughGroundwaterBottomPointError(Stage pStage) {
        super(pStage, "fond_nappe_deux_points_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A single bottom point fails. A stage without a groundwater bottom always passes.
        return !hasGroundwaterBottom() || controllable.getGroundwaterBottomPointCount() >= 2;
    }
}
