package evrilio.common.xml;

/**
 * Relit depuis un élément XML un objet écrit par {@link XMLExportable#exportToXML(String)}.
 *
 * @param <T> le type de l'objet relu
 */
public interface XMLImporter<T> {

    /**
     * Reconstruit l'objet décrit par l'élément donné.
     *
     * @param element l'élément écrit à l'export
     * @param referenceContainer les objets déjà relus, accessibles par leur nom
     * @return l'objet reconstruit
     * @throws ReferenceNotFoundException si une référence attendue manque
     * @throws Exception si l'élément est invalide
     */
    T importFromXML(SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception;
}
