package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si le premier point de la nappe n'est pas à l'abscisse minimale du projet
 */
public class StageFirstGroundwaterPointNotOnXMinError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageFirstGroundwaterPointNotOnXMinError(Stage pStage) {
        super(pStage, "nappe_premier_point_xmin_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The zero-count guard keeps getGroundwaterPoint(0) from running on an empty line.
        // StageNotEnoughGroundwaterPointError reports a line with too few points.
        return !hasGroundwater() || controllable.getGroundwaterPointCount() == 0
                || isOnBound(controllable.getGroundwaterPoint(0).getX(), controllable.getProject().getXMin());
    }
}
