package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si la ligne de la nappe a moins de deux points
 */
public class StageNotEnoughGroundwaterPointError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNotEnoughGroundwaterPointError(Stage pStage) {
        super(pStage, "nappe_deux_points_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A line needs two points, so one fails. A stage without groundwater always passes.
        return !hasGroundwater() || controllable.getGroundwaterPointCount() >= 2;
    }
}
