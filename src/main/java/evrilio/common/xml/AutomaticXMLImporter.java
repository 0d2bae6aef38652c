package evrilio.common.xml;

import java.util.HashMap;
import java.util.Map;

/**
 * Relit un objet dont la classe concrète est désignée par son nom simple (attribut {@code type} écrit à
 * l'export) : la classe est cherchée dans le paquet du type de base, ou parmi les anciens noms déclarés.
 *
 * @param <T> le type de base des objets relus
 */
public final class AutomaticXMLImporter<T> {

    private final Class<T> baseType;

    private final Map<String, Class<? extends T>> historicalAssociations = new HashMap<>();

    private AutomaticXMLImporter(Class<T> baseType) {
        this.baseType = baseType;
    }

    /**
     * Crée un importeur pour un type de base.
     *
     * @param <T> le type de base
     * @param baseType la classe du type de base
     * @return l'importeur
     */
    public static <T> AutomaticXMLImporter<T> instance(Class<T> baseType) {
        return new AutomaticXMLImporter<>(baseType);
    }

    /**
     * Associe un ancien nom de type, écrit par des versions précédentes, à la classe qui le relit désormais.
     *
     * @param historicalName l'ancien nom simple
     * @param type la classe actuelle
     * @return cet importeur
     */
    public AutomaticXMLImporter<T> addHistoricalAssociation(String historicalName, Class<? extends T> type) {
        // Registering the same old name again replaces the earlier class.
        historicalAssociations.put(historicalName, type);
        return this;
    }

    /**
     * Relit un objet de la classe désignée.
     *
     * @param typeName le nom simple de la classe concrète
     * @param element l'élément écrit à l'export
     * @param referenceContainer les références déjà relues
     * @return l'objet relu, ou null si aucune classe de ce nom ne dérive du type de base
     * @throws ReferenceNotFoundException si une référence attendue manque
     * @throws Exception si l'élément est invalide
     */
    public T importFromXML(String typeName, SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
        // Registered old names are looked up first. An old name therefore wins over a current
        // class with the same simple name.
        Class<? extends T> type = historicalAssociations.get(typeName);
        if (type == null) {
            try {
                // Only the base type's package is searched, through its class loader. The class is
                // initialised when found. asSubclass throws ClassCastException when the class
                // exists but does not extend the base type.
                type = Class.forName(baseType.getPackageName() + "." + typeName, true, baseType.getClassLoader()).asSubclass(baseType);
            } catch (ClassNotFoundException | ClassCastException e) {
                // An unknown or unrelated name yields null, not an exception, so callers must
                // check the result.
                return null;
            }
        }
        return XMLUtils.importFromXML(type, element, referenceContainer);
    }
}
