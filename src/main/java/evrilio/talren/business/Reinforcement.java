package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Renforcement du projet (réel ou famille), tel que le projet le stocke, l'enregistre et le modifie.
 */
public interface Reinforcement extends ReadOnlyReinforcement, ConcreteReinforcement {

    /**
     * Donne les groupes auxquels appartiennent les renforcements calculés de ce renforcement.
     * @return les groupes distincts, vide si aucun n'est groupé
     */
    Sequence<ReinforcementGroup> getGroups();
}
