package evrilio.talren.business.control;

import evrilio.talren.business.Stage;

/**
 * erreur si la nappe extérieure saisie n'est pas horizontale (ses points n'ont pas tous la même ordonnée)
 */
public class StageNonHorizontalExternalGroundwaterError extends AbstractStageGroundwaterError {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNonHorizontalExternalGroundwaterError(Stage pStage) {
        super(pStage, "nappe_exterieure_horizontale_erreur"); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Each y is compared exactly with the first point's y. On an empty list allMatch returns
        // true without testing, so point 0 is only read when it exists.
        return !controllable.isExternalGroundwaterManuallyDefined() || controllable.getExternalGroundwaterPoints().stream()
                .allMatch(point -> point.getY() == controllable.getExternalGroundwaterPoint(0).getY());
    }
}
