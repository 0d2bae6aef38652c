package evrilio.talren.business.modification;

import evrilio.talren.business.NailShearProfile;
import evrilio.talren.business.Situation;
import evrilio.talren.business.Stage;

/**
 * Règle décidant quels résultats calculés une modification rend caducs.
 */
public interface ResultConservationPolicy {

    /**
     * Indique si les fichiers de résultats de la situation doivent être supprimés.
     * @param situation la situation
     * @param modification la modification (peut être null)
     * @return vrai si les fichiers de résultats doivent être supprimés
     */
    boolean shouldResultFilesBeRemovedFor(Situation situation, Modification modification);

    /**
     * Indique si les valeurs de cisaillement du profil doivent être effacées.
     * @param nailShearProfile le profil de cisaillement d'un clou
     * @param modification la modification (peut être null)
     * @return vrai si les valeurs de cisaillement doivent être effacées
     */
    boolean shouldShearValuesBeClearedIn(NailShearProfile nailShearProfile, Modification modification);

    /**
     * Indique si le maillage de pressions interstitielles calculé de la phase doit être effacé.
     * @param stage la phase
     * @param modification la modification (peut être null)
     * @return vrai si le maillage calculé doit être effacé
     */
    boolean shouldCalculatedInterstitialPressureMeshBeClearedIn(Stage stage, Modification modification);

    /**
     * Indique si les combinaisons calculées de la situation doivent être effacées : par défaut, quand ses fichiers de
     * résultats sont supprimés.
     * @param situation la situation
     * @param modification la modification (peut être null)
     * @return vrai si les combinaisons doivent être effacées
     */
    default boolean shouldCombinationsBeClearedIn(Situation situation, Modification modification) {
        // Overriding shouldResultFilesBeRemovedFor also changes this answer, unless this method is
        // overridden too.
        return shouldResultFilesBeRemovedFor(situation, modification);
    }

    /**
     * Indique si les diagrammes de poussée/butée du module Mur de la situation doivent être effacés : par défaut, quand
     * ses fichiers de résultats sont supprimés.
     * @param situation la situation
     * @param modification la modification (peut être null)
     * @return vrai si les diagrammes doivent être effacés
     */
    default boolean shouldWallEarthPressureDiagramsBeClearedIn(Situation situation, Modification modification) {
        // This is tied to result-file removal in the same way as combinations, so by default both
        // are cleared together.
        return shouldResultFilesBeRemovedFor(situation, modification);
    }
}
