package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Surcharge du projet (réelle ou famille), telle que le projet la stocke, l'enregistre et la modifie.
 */
public interface Load extends ReadOnlyLoad, ConcreteLoad {

    /**
     * Donne les groupes auxquels appartiennent les surcharges calculées de cette surcharge.
     * @return les groupes distincts, vide si aucune n'est groupée
     */
    Sequence<LoadGroup> getGroups();
}
