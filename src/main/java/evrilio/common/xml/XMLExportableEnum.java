package evrilio.common.xml;

/**
 * Énumération dont les valeurs s'écrivent dans un attribut XML par leur nom
 * ({@link SmartElement#setAttribute2(String, XMLExportableEnum)}) et se relisent par leur classe
 * ({@link SmartElement#getAttributeValue2(Class, String)}).
 *
 * @param <E> l'énumération elle-même
 */
public interface XMLExportableEnum<E extends Enum<E>> {

    /** Renvoie le nom de la constante, tel qu'écrit dans le fichier. */
    String name();
}
