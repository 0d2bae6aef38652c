package evrilio.talren.business.control;

import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * erreur si les abscisses des points de la nappe extérieure saisie ne sont pas croissantes
 */
public class StageExternalGroundwaterPointNotIncreasingError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageExternalGroundwaterPointNotIncreasingError(Stage pStage) {
        super(pStage, "nappe_exterieure_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Only an external groundwater entered by hand is checked. In every other case the control
        // passes whatever the points are.
        return !controllable.isExternalGroundwaterManuallyDefined()
                || areAbscissaeIncreasing(controllable.getExternalGroundwaterPoints(), ExternalGroundwaterPoint::getX);
    }
}
