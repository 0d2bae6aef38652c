package evrilio.talren.business.variability;

import evrilio.common.xml.ReferenceContainer;
import evrilio.common.xml.ReferenceNotFoundException;
import evrilio.common.xml.SmartElement;

/**
 * Retrouve, à la relecture d'un paramètre variable, l'objet du projet qui le porte.
 * @param <T> le type de l'objet retrouvé
 */
public interface VariabilityProviderRestorator<T> {

    /**
     * Retrouve l'objet décrit par {@link VariabilityProviderPrototype#storeToXML(SmartElement)}.
     * @param smartElement l'élément du paramètre variable
     * @param referenceContainer les objets déjà relus, dont le projet ("project")
     * @return l'objet retrouvé
     * @throws ReferenceNotFoundException si une référence attendue manque
     * @throws Exception si l'élément est invalide
     */
    T restoreFromXML(SmartElement smartElement, ReferenceContainer referenceContainer)
            throws ReferenceNotFoundException, Exception;
}
