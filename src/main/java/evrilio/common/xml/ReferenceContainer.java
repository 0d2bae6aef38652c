package evrilio.common.xml;

/**
 * Objets rangés par nom pendant une relecture XML, pour que les importeurs retrouvent leurs parents et
 * les objets qu'ils référencent (par exemple par numéro de série).
 */
public interface ReferenceContainer {

    /**
     * Range un objet sous un nom, en remplaçant l'objet déjà rangé sous ce nom.
     *
     * @param name le nom
     * @param reference l'objet
     */
    void addReference(String name, Object reference);

    /**
     * Renvoie l'objet rangé sous un nom.
     *
     * @param <T> le type attendu
     * @param name le nom
     * @return l'objet rangé
     * @throws ReferenceNotFoundException si rien n'est rangé sous ce nom
     */
    <T> T getReference(String name) throws ReferenceNotFoundException;

    /**
     * Retire l'objet rangé sous un nom, s'il y en a un.
     *
     * @param name le nom
     */
    void removeReferenceMappedWith(String name);
}
