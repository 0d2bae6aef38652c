package evrilio.talren.business.control;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * erreur si les abscisses des points de la nappe ne sont pas croissantes
 */
public class StageGroundwaterPointNotIncreasingError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageGroundwaterPointNotIncreasingError(Stage pStage) {
        super(pStage, "nappe_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Unlike the first and last point checks, this reads no point by index, so it has no
        // zero-count guard.
        return !hasGroundwater() || areAbscissaeIncreasing(controllable.getGroundwaterPoints(), GroundwaterPoint::getX);
    }
}
