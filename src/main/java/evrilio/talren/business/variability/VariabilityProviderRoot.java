package evrilio.talren.business.variability;

import java.awt.Image;

import evrilio.common.Sequence;

/**
 * Racine des objets portant des paramètres variables (le projet) : elle rassemble les paramètres disponibles de tous.
 * @param <T> le type de la racine
 * @param <R> le type de son restaurateur
 */
public interface VariabilityProviderRoot<T, R extends VariabilityProviderRestorator<T>> extends VariabilityProvider<T, R> {

    /**
     * Retourne l'icône de la racine dans la liste des paramètres.
     * @return l'icône
     */
    Image getThumbnailIcon();

    /**
     * Retourne les paramètres disponibles de la racine et de tous les objets qu'elle contient.
     * @return les paramètres disponibles
     */
    Sequence<AvailableParameter> getAllAvailableParameters();
}
