package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.ExternalGroundwaterPoint;
import evrilio.talren.business.Stage;

/**
 * erreur si la nappe extérieure saisie n'est pas horizontale (ses points n'ont pas tous la même ordonnée)
 */
public class StageNonHorizontalExternalGroundwaterError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNonHorizontalExternalGroundwaterError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        if (!controllable.isExternalGroundwaterManuallyDefined()) {
            return true;
        }
        for (ExternalGroundwaterPoint point : controllable.getExternalGroundwaterPoints()) {
            if (point.getY() != controllable.getExternalGroundwaterPoint(0).getY()) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("nappe_exterieure_horizontale_erreur"); //$NON-NLS-1$
    }
}
