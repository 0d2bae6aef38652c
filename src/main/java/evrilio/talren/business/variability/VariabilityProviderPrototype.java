package evrilio.talren.business.variability;

import evrilio.common.Sequence;
import evrilio.common.xml.SmartElement;

/**
 * Objet du modèle dont des paramètres peuvent être rendus variables pour une étude de variabilité.
 */
public interface VariabilityProviderPrototype {

    /**
     * Retourne les paramètres de cet objet qui peuvent être rendus variables.
     * @return les paramètres disponibles
     */
    Sequence<AvailableParameter> getAvailableParameters();

    /**
     * Retourne le nom de l'objet, qui désigne ses paramètres variables.
     * @return le nom
     */
    String getName();

    /**
     * Écrit dans l'élément d'un paramètre variable de quoi retrouver cet objet à la relecture : son type
     * ("providerType", nom simple de sa classe) et, s'il y a lieu, son rang dans le projet ("providerIndex").
     * @param smartElement l'élément du paramètre variable
     */
    void storeToXML(SmartElement smartElement);
}
