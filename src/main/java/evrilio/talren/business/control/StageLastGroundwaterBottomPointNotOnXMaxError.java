package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si le dernier point du fond de nappe n'est pas à l'abscisse maximale du projet
 */
public class StageLastGroundwaterBottomPointNotOnXMaxError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageLastGroundwaterBottomPointNotOnXMaxError(Stage pStage) {
        super(pStage, "fond_nappe_dernier_point_xmax_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The zero-count guard keeps the index count - 1 from being -1. With one point, that point
        // is checked both as first and as last.
        return !hasGroundwaterBottom() || controllable.getGroundwaterBottomPointCount() == 0
                || isOnBound(controllable.getGroundwaterBottomPoint(controllable.getGroundwaterBottomPointCount() - 1).getX(), controllable.getProject().getXMax());
    }
}
