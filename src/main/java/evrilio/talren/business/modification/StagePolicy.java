package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.ReadOnlyStage;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Règle de conservation d'une modification touchant une phase : seuls les résultats de cette phase sont effacés, et
 * l'activation d'un renforcement laisse les profils de cisaillement des clous intacts.
 */
public class StagePolicy implements ResultConservationPolicy {

    private final ReadOnlyStage stage;

    /**
     * Crée la règle de la phase donnée.
     * @param stage la phase modifiée
     */
    public StagePolicy(ReadOnlyStage stage) {
        this.stage = stage;
    }

    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        // This is an identity comparison: only the stage instance given to the constructor
        // matches, not an equal copy.
        return situation.getStage() == stage;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        // A null modification is not a ReinforcementEnabling, so the stage's shear values are then
        // cleared.
        return !(modification instanceof ReinforcementEnabling) && nailShearProfile.getStage() == stage;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        // The parameter hides the field. this.stage is the policy's own stage.
        return stage == this.stage;
    }
}
