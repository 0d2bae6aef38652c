package evrilio.common.xml;

import java.awt.geom.Point2D;
import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.Text;

/**
 * Outils XML : conversion d'un arbre JDOM lu en {@link SmartElement}, relecture d'un objet par son importeur,
 * écriture et relecture d'un point.
 */
public final class XMLUtils {

    private XMLUtils() {
    }

    /**
     * Recopie un arbre JDOM (par exemple la racine lue par un {@code SAXBuilder}) en {@link SmartElement} :
     * noms sans espace de noms, attributs, textes et enfants ; commentaires et instructions sont omis.
     *
     * @param element la racine de l'arbre
     * @return la copie
     */
    public static SmartElement convertXMLTree(Element element) {
        // Only the local name is kept; any namespace is dropped.
        DefaultSmartElement result = new DefaultSmartElement(element.getName());
        for (Object attribute : element.getAttributes()) {
            // A JDOM attribute belongs to one element at a time, so a clone is added. The original
            // still has its parent.
            result.setAttribute((Attribute) ((Attribute) attribute).clone());
        }
        for (Object content : element.getContent()) {
            if (content instanceof Element) {
                // Recursion depth equals the depth of the document.
                result.addContent2(convertXMLTree((Element) content));
            } else if (content instanceof Text) {
                // Cloned for the same reason as attributes. CDATA is a Text subclass and is copied
                // too. Comments, processing instructions and entity references are skipped.
                result.addContent((Text) ((Text) content).clone());
            }
        }
        return result;
    }

    /**
     * Relit un objet d'une classe {@link XMLExportable} avec l'importeur que la classe déclare.
     *
     * @param <T> le type relu
     * @param type la classe, qui implémente {@code XMLExportable<?, I>} (elle-même ou un ancêtre)
     * @param element l'élément écrit à l'export
     * @param referenceContainer les références déjà relues
     * @return l'objet relu
     * @throws ReferenceNotFoundException si une référence attendue manque
     * @throws Exception si l'élément est invalide ou la classe sans importeur
     */
    public static <T> T importFromXML(Class<T> type, SmartElement element, ReferenceContainer referenceContainer) throws ReferenceNotFoundException, Exception {
        Class<?> importerClass = findImporterClass(type);
        if (importerClass == null) {
            throw new IllegalArgumentException("No XML importer declared by " + type.getName());
        }
        // The importer needs a no-argument constructor, or NoSuchMethodException is thrown.
        // setAccessible lets private and package-private importers be used.
        Constructor<?> constructor = importerClass.getDeclaredConstructor();
        constructor.setAccessible(true);
        XMLImporter<?> importer = (XMLImporter<?>) constructor.newInstance();
        // An importer returning another type fails here with ClassCastException.
        return type.cast(importer.importFromXML(element, referenceContainer));
    }

    /** Cherche l'argument {@code I} de {@code XMLExportable<T, I>}, d'abord dans la classe, puis dans ses ancêtres. */
    private static Class<?> findImporterClass(Class<?> type) {
        // Each class's interfaces are checked before its superclass, so the declaration closest to
        // the type wins.
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            for (Type implemented : current.getGenericInterfaces()) {
                Class<?> importerClass = findImporterClass(implemented);
                if (importerClass != null) {
                    return importerClass;
                }
            }
        }
        return null;
    }

    private static Class<?> findImporterClass(Type implemented) {
        if (implemented instanceof ParameterizedType) {
            ParameterizedType parameterized = (ParameterizedType) implemented;
            if (parameterized.getRawType() == XMLExportable.class) {
                Type importer = parameterized.getActualTypeArguments()[1];
                if (importer instanceof ParameterizedType) {
                    // An importer declared with type arguments is instantiated through its raw
                    // class.
                    importer = ((ParameterizedType) importer).getRawType();
                }
                // An importer left as a type variable yields null, and the search moves on to the
                // next interface or superclass.
                return importer instanceof Class ? (Class<?>) importer : null;
            }
            // Another generic interface is searched through its raw class. This finds an
            // XMLExportable inherited through an intermediate interface.
            implemented = parameterized.getRawType();
        }
        return implemented instanceof Class ? findImporterClass((Class<?>) implemented) : null;
    }

    /**
     * Écrit un point dans un nouvel élément (attributs {@code x} et {@code y}).
     *
     * @param point le point
     * @param elementName le nom de l'élément
     * @return l'élément
     */
    public static SmartElement exportToXML(Point2D point, String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        element.setAttribute2("x", point.getX());
        element.setAttribute2("y", point.getY());
        return element;
    }

    /**
     * Relit un point écrit par {@link #exportToXML(Point2D, String)}.
     *
     * @param element l'élément
     * @return le point
     */
    public static Point2D importPointFromXML(SmartElement element) {
        // Both attributes must be present. A missing one reads as null, and unboxing it throws
        // NullPointerException.
        return new Point2D.Double(element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "x"), element.getAttributeValue2(XMLExportablePrototype.DOUBLE, "y"));
    }
}
