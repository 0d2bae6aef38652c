package evrilio.talren.business.variability;

/**
 * Objet du modèle portant des paramètres variables, retrouvé à la relecture par le restaurateur {@code R}, classe
 * instanciable sans argument.
 * @param <T> le type de l'objet
 * @param <R> le type de son restaurateur
 */
public interface VariabilityProvider<T, R extends VariabilityProviderRestorator<T>> extends VariabilityProviderPrototype {

    /**
     * Restaurateur déclaré à côté de la classe qui porte les paramètres.
     * @param <T> le type de l'objet retrouvé
     */
    interface VariabilityProviderRestorator<T> extends evrilio.talren.business.variability.VariabilityProviderRestorator<T> {
    }
}
