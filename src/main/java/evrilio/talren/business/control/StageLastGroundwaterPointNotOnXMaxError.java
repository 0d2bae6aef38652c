package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si le dernier point de la nappe n'est pas à l'abscisse maximale du projet
 */
public class StageLastGroundwaterPointNotOnXMaxError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageLastGroundwaterPointNotOnXMaxError(Stage pStage) {
        super(pStage, "nappe_dernier_point_xmax_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Without the zero-count guard, an empty line would read point -1. A single point must sit
        // on both xMin and xMax.
        return !hasGroundwater() || controllable.getGroundwaterPointCount() == 0
                || isOnBound(controllable.getGroundwaterPoint(controllable.getGroundwaterPointCount() - 1).getX(), controllable.getProject().getXMax());
    }
}
