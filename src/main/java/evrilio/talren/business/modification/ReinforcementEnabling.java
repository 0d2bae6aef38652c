package evrilio.talren.business.modification;

import evrilio.talren.business.ReinforcementSignature;

/**
 * Modification de l'activation d'un renforcement dans une phase : elle n'invalide pas les profils de cisaillement des
 * clous.
 */
public class ReinforcementEnabling implements Modification {

    /**
     * StagePolicy tests for this type to keep nail shear values. The reinforcement itself is not
     * consulted there.
     */
    private final ReinforcementSignature reinforcement;

    /**
     * Crée la modification de l'activation du renforcement donné.
     * @param reinforcement le renforcement activé ou désactivé
     */
    public ReinforcementEnabling(ReinforcementSignature reinforcement) {
        this.reinforcement = reinforcement;
    }

    /**
     * Retourne le renforcement activé ou désactivé.
     * @return le renforcement
     */
    public ReinforcementSignature getReinforcement() {
        return reinforcement;
    }
}
