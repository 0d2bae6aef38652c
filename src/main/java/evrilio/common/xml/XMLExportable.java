package evrilio.common.xml;

/**
 * Objet qui s'écrit en XML et se relit par l'importeur {@code I}, trouvé par
 * {@link XMLUtils#importFromXML(Class, SmartElement, ReferenceContainer)}.
 *
 * @param <T> le type de l'objet
 * @param <I> la classe de l'importeur, instanciable sans argument
 */
public interface XMLExportable<T, I extends XMLImporter<T>> extends XMLExportablePrototype {

    /**
     * Importeur déclaré à côté de la classe exportable.
     *
     * @param <T> le type de l'objet relu
     */
    interface XMLImporter<T> extends evrilio.common.xml.XMLImporter<T> {
    }
}
