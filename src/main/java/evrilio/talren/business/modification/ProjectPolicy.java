/*
 * Answers every clearing question with true, whatever the modification, even null, so all result
 * files, nail shear values and calculated pore-pressure meshes are dropped.
 */
package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Règle de conservation d'une modification touchant tout le projet : tous les résultats sont effacés.
 */
public class ProjectPolicy implements ResultConservationPolicy {

    /**
     * The inherited defaults for combinations and wall earth-pressure diagrams delegate here, so
     * they return true as well.
     */
    @Override
    public boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification) {
        return true;
    }

    @Override
    public boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification) {
        return true;
    }
}
