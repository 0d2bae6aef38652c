/*
 * Gives a JDOM element the typed attribute and child methods of SmartElement. The writers turn
 * booleans, numbers and enum names into attribute strings, and getAttributeValue2 with a class
 * reads them back through parse. For example, a double written with setAttribute2 is read back
 * with DOUBLE. Child lookups cast JDOM nodes to SmartElement, so every child must itself be a
 * DefaultSmartElement.
 */
package evrilio.common.xml;

import org.jdom.Content;
import org.jdom.Element;

import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Élément JDOM qui implémente {@link SmartElement} ; ses enfants sont eux aussi des {@code DefaultSmartElement}.
 */
public class DefaultSmartElement extends Element implements SmartElement {

    /** Crée un élément vide du nom donné. */
    public DefaultSmartElement(String name) {
        super(name);
    }

    @Override
    public DefaultSmartElement setText(String text) {
        super.setText(text);
        return this;
    }

    @Override
    public boolean removeContent(SmartElement child) {
        // The cast selects JDOM's removeContent(Content) overload, so the call does not recurse
        // into this method.
        return removeContent((Content) child);
    }

    @Override
    public void addContent2(SmartElement child) {
        addContent((Element) child);
    }

    @Override
    public void addContent2(XMLExportablePrototype exportable, String elementName) {
        // exportToXML returns an element with no parent, which JDOM needs before it can attach the
        // element here.
        addContent2(exportable.exportToXML(elementName));
    }

    @Override
    public boolean childExists2(String name) {
        return getChild(name) != null;
    }

    @Override
    public SmartElement getChild2(String name) {
        // This throws ClassCastException if the child was added as a plain JDOM Element.
        return (SmartElement) getChild(name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List2<SmartElement> getChildren2() {
        // JDOM returns a raw List, so the unchecked wrap relies on every child being a
        // SmartElement.
        return new SmartList<SmartElement>(getChildren());
    }

    @Override
    @SuppressWarnings("unchecked")
    public List2<SmartElement> getChildren2(String name) {
        return new SmartList<SmartElement>(getChildren(name));
    }

    @Override
    public boolean attributeExists2(String name) {
        return getAttribute(name) != null;
    }

    @Override
    public void setAttribute2(String name, String value) {
        if (value == null) {
            // A null value removes the attribute, so later reads treat it as absent and return
            // null or the default.
            removeAttribute(name);
        } else {
            setAttribute(name, value);
        }
    }

    @Override
    public void setAttribute2(String name, boolean value) {
        setAttribute(name, String.valueOf(value));
    }

    @Override
    public void setAttribute2(String name, int value) {
        setAttribute(name, String.valueOf(value));
    }

    @Override
    public void setAttribute2(String name, long value) {
        setAttribute(name, String.valueOf(value));
    }

    @Override
    public void setAttribute2(String name, double value) {
        setAttribute(name, String.valueOf(value));
    }

    @Override
    public void setAttribute2(String name, XMLExportableEnum<?> value) {
        // A null enum is passed on as a null string, which removes the attribute.
        setAttribute2(name, value == null ? null : value.name());
    }

    @Override
    public String getAttributeValue2(String name) {
        return getAttributeValue(name);
    }

    @Override
    public String getAttributeValue2(String name, String defaultValue) {
        return getAttributeValue(name, defaultValue);
    }

    @Override
    public <T> T getAttributeValue2(Class<T> type, String name) {
        return getAttributeValue2(type, name, null);
    }

    @Override
    public <T> T getAttributeValue2(Class<T> type, String name, T defaultValue) {
        String value = getAttributeValue(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            // The value is trimmed first, so " 12 " reads as 12 with INTEGER. An empty attribute
            // is present, not absent, and fails to parse.
            return type.cast(parse(type, value.trim()));
        } catch (IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so number errors are also
            // rethrown here with the type, attribute, element and raw value.
            throw new IllegalArgumentException("Invalid " + type.getSimpleName() + " value for attribute " + name + " of element " + getName() + ": " + value, e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parse(Class<?> type, String value) {
        if (type == Boolean.class) {
            // Only true or false, in any case, are accepted, because Boolean.valueOf alone would
            // read "yes" as false.
            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                return Boolean.valueOf(value);
            }
            throw new IllegalArgumentException("not a boolean");
        } else if (type == Double.class) {
            return Double.valueOf(value);
        } else if (type == Integer.class) {
            return Integer.valueOf(value);
        } else if (type == Long.class) {
            return Long.valueOf(value);
        } else if (type.isEnum()) {
            // The constant name must match exactly, and an unknown name throws
            // IllegalArgumentException.
            return Enum.valueOf((Class) type, value);
        }
        // Any other class, String included, is rejected.
        throw new IllegalArgumentException("unsupported type");
    }
}
