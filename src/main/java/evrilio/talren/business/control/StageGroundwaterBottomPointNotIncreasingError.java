package evrilio.talren.business.control;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.Stage;

/**
 * erreur si les abscisses des points du fond de nappe ne sont pas croissantes
 */
public class StageGroundwaterBottomPointNotIncreasingError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageGroundwaterBottomPointNotIncreasingError(Stage pStage) {
        super(pStage, "fond_nappe_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // No count guard is needed here because no point is read by index. A stage without a
        // groundwater bottom always passes.
        return !hasGroundwaterBottom()
                || areAbscissaeIncreasing(controllable.getGroundwaterBottomPoints(), GroundwaterBottomPoint::getX);
    }
}
