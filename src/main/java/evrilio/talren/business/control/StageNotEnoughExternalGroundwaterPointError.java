package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si la nappe extérieure saisie a moins de deux points
 */
public class StageNotEnoughExternalGroundwaterPointError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNotEnoughExternalGroundwaterPointError(Stage pStage) {
        super(pStage, "nappe_exterieure_deux_points_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Two points is the least that draws a line. When not entered by hand, the external
        // groundwater is not checked.
        return !controllable.isExternalGroundwaterManuallyDefined() || controllable.getExternalGroundwaterPointCount() >= 2;
    }
}
