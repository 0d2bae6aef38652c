package evrilio.common.xml;

import org.jdom.Parent;

import evrilio.common.List2;

/**
 * Élément XML à attributs typés : les valeurs s'écrivent par {@code setAttribute2} et se relisent par
 * {@code getAttributeValue2} avec leur type ({@link XMLExportablePrototype#DOUBLE}, ..., ou la classe d'une
 * {@link XMLExportableEnum}).
 */
public interface SmartElement {

    /** Renvoie le nom de l'élément. */
    String getName();

    /** Renvoie le parent JDOM (élément ou document), ou null. */
    Parent getParent();

    /** Renvoie le texte direct de l'élément. */
    String getText();

    /** Remplace le contenu de l'élément par un texte et renvoie cet élément. */
    SmartElement setText(String text);

    /** Retire un enfant ; renvoie vrai s'il en était un. */
    boolean removeContent(SmartElement child);

    /** Ajoute un élément enfant. */
    void addContent2(SmartElement child);

    /**
     * Ajoute comme enfant l'export d'un objet.
     *
     * @param exportable l'objet à écrire
     * @param elementName le nom de l'élément enfant
     */
    void addContent2(XMLExportablePrototype exportable, String elementName);

    /** Indique si un enfant porte ce nom. */
    boolean childExists2(String name);

    /** Renvoie le premier enfant de ce nom, ou null. */
    SmartElement getChild2(String name);

    /** Renvoie les enfants, dans l'ordre. */
    List2<SmartElement> getChildren2();

    /** Renvoie les enfants de ce nom, dans l'ordre. */
    List2<SmartElement> getChildren2(String name);

    /** Indique si l'attribut existe. */
    boolean attributeExists2(String name);

    /** Écrit un attribut texte ; une valeur null retire l'attribut. */
    void setAttribute2(String name, String value);

    /** Écrit un attribut booléen. */
    void setAttribute2(String name, boolean value);

    /** Écrit un attribut entier. */
    void setAttribute2(String name, int value);

    /** Écrit un attribut entier long. */
    void setAttribute2(String name, long value);

    /** Écrit un attribut réel. */
    void setAttribute2(String name, double value);

    /** Écrit une valeur d'énumération par son nom ; null retire l'attribut. */
    void setAttribute2(String name, XMLExportableEnum<?> value);

    /** Renvoie la valeur texte d'un attribut, ou null s'il n'existe pas. */
    String getAttributeValue2(String name);

    /** Renvoie la valeur texte d'un attribut, ou la valeur par défaut s'il n'existe pas. */
    String getAttributeValue2(String name, String defaultValue);

    /**
     * Relit un attribut typé.
     *
     * @param <T> le type lu
     * @param type {@link XMLExportablePrototype#BOOLEAN}, {@code DOUBLE}, {@code INTEGER}, {@code LONG} ou une énumération
     * @param name le nom de l'attribut
     * @return la valeur, ou null si l'attribut n'existe pas
     * @throws IllegalArgumentException si la valeur ne se lit pas dans ce type
     */
    <T> T getAttributeValue2(Class<T> type, String name);

    /** Comme {@link #getAttributeValue2(Class, String)}, avec une valeur par défaut si l'attribut n'existe pas. */
    <T> T getAttributeValue2(Class<T> type, String name, T defaultValue);
}
