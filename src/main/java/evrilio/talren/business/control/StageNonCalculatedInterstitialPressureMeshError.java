package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.HydraulicConditionType;
import evrilio.talren.business.Stage;

/**
 * erreur si la phase utilise un maillage de pressions interstitielles calculé qui ne l'est pas encore
 */
public class StageNonCalculatedInterstitialPressureMeshError extends AbstractCachedControl<Stage> {

    /**
     * constructeur
     * 
     * @param pStage la phase à contrôler
     */
    public StageNonCalculatedInterstitialPressureMeshError(Stage pStage) {
        super(pStage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A mesh is only required when the stage uses the calculated pore pressure mesh.
        if (controllable.getHydraulicConditionType() != HydraulicConditionType.CALCULATED_INTERSTITIAL_PRESSURE_MESH) {
            return true;
        }
        // A mesh counts as calculated only with at least one node and at least one triangle. Nodes
        // without triangles still fail.
        return controllable.getMeshNodeCount() > 0 && controllable.getMeshTriangleCount() > 0;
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
        return Resource.getLabel("maillage_pressions_non_calcule_erreur"); //$NON-NLS-1$
    }
}
