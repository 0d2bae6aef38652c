package evrilio.common.xml;

/**
 * Objet qui sait s'écrire en XML, sans préciser son importeur ; porte aussi les types de valeurs
 * lisibles dans un attribut ({@link SmartElement#getAttributeValue2(Class, String)}).
 */
public interface XMLExportablePrototype {

    /** Type des attributs booléens. */
    Class<Boolean> BOOLEAN = Boolean.class;

    /** Type des attributs réels. */
    Class<Double> DOUBLE = Double.class;

    /** Type des attributs entiers. */
    Class<Integer> INTEGER = Integer.class;

    /** Type des attributs entiers longs. */
    Class<Long> LONG = Long.class;

    /**
     * Écrit cet objet dans un nouvel élément.
     *
     * @param elementName le nom de l'élément à créer
     * @return l'élément créé, sans parent
     */
    SmartElement exportToXML(String elementName);
}
