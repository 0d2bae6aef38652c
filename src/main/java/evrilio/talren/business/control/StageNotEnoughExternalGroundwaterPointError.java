package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.Stage;

/**
 * erreur si la nappe extérieure saisie a moins de deux points
 */
public class StageNotEnoughExternalGroundwaterPointError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNotEnoughExternalGroundwaterPointError(Stage pStage) {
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
        return controllable.getExternalGroundwaterPointCount() >= 2;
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
        return Resource.getLabel("nappe_exterieure_deux_points_erreur"); //$NON-NLS-1$
    }
}
