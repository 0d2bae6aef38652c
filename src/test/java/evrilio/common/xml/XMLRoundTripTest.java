/*
 * Checks that objects written as SmartElement attributes read back equal after going through XML
 * text. Each XmlSample is exported under a root, printed by XMLOutputter, reparsed with SAXBuilder
 * and converted back. AutomaticXMLImporter then rebuilds it from its type attribute. A shared
 * ReferenceContainer links a sample to a parent read earlier; a parent never exported fails with
 * ReferenceNotFoundException naming it. Missing attributes give null or the supplied default.
 */
package evrilio.common.xml;

import static evrilio.common.xml.XMLExportablePrototype.BOOLEAN;
import static evrilio.common.xml.XMLExportablePrototype.DOUBLE;
import static evrilio.common.xml.XMLExportablePrototype.INTEGER;
import static evrilio.common.xml.XMLExportablePrototype.LONG;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

/** Écriture puis relecture d'objets par SmartElement, texte XML compris. */
class XMLRoundTripTest {

    /** Écrit les objets sous une racine, passe par le texte XML et relit la racine. */
    private static SmartElement throughText(XmlSample... samples) throws Exception {
        SmartElement root = new DefaultSmartElement("project");
        for (XmlSample sample : samples) {
            // Children keep argument order, which read follows, so a parent passed first is
            // registered before its child.
            root.addContent2(sample, "sample");
        }
        // Going through text checks that each attribute survives serialisation, not only the
        // in-memory tree.
        String text = new XMLOutputter().outputString(Root.plant(root));
        return XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(text)).getRootElement());
    }

    private static List<XmlSample> read(SmartElement root, ReferenceContainer references) throws Exception {
        AutomaticXMLImporter<XMLExportablePrototype> importer = AutomaticXMLImporter.instance(XMLExportablePrototype.class);
        List<XmlSample> result = new ArrayList<>();
        for (SmartElement element : root.getChildren2("sample")) {
            // The type attribute, set by exportToXML to the simple class name, selects the
            // importer.
            result.add((XmlSample) importer.importFromXML(element.getAttributeValue2("type"), element, references));
        }
        return result;
    }

    @Test
    void typedValuesEnumAndReferenceReadBackTheSame() throws Exception {
        XmlSample parent = new XmlSample("s1", true, 0.1, -7, 1L << 40, XmlSample.Colour.BLUE, null);
        // A tiny double, the int maximum, the long minimum and 1L << 40, beyond int range, check
        // that each attribute keeps its full value and type.
        XmlSample child = new XmlSample("s2", false, -1.5e-300, Integer.MAX_VALUE, Long.MIN_VALUE, XmlSample.Colour.RED, parent);

        List<XmlSample> read = read(throughText(parent, child), new DefaultReferenceContainer());

        assertEquals(parent.toString(), read.get(0).toString());
        assertEquals(child.toString(), read.get(1).toString());
        // The child's parent is the very instance read first, found by its serial in the reference
        // container.
        assertSame(read.get(0), read.get(1).parent);
        // An unknown type name gives null, not an exception.
        assertNull(AutomaticXMLImporter.instance(XMLExportablePrototype.class).importFromXML("NoSuchType", new DefaultSmartElement("sample"), new DefaultReferenceContainer()));
    }

    @Test
    void missingAttributeGivesDefaultOrNull() {
        SmartElement element = new DefaultSmartElement("empty");
        // Without a default a missing attribute reads as null; with one, the default comes back
        // for Integer, enum and String alike.
        assertNull(element.getAttributeValue2(INTEGER, "count"));
        assertEquals(3, element.getAttributeValue2(INTEGER, "count", 3));
        assertEquals(XmlSample.Colour.RED, element.getAttributeValue2(XmlSample.Colour.class, "colour", XmlSample.Colour.RED));
        assertEquals("x", element.getAttributeValue2("name", "x"));
    }

    @Test
    void unknownReferenceIsReported() throws Exception {
        // The parent is only named by serial, never exported, so the container never learns s1.
        XmlSample orphan = new XmlSample("s2", false, 0, 0, 0, XmlSample.Colour.RED, new XmlSample("s1", false, 0, 0, 0, XmlSample.Colour.RED, null));
        SmartElement root = throughText(orphan);

        ReferenceNotFoundException e = assertThrows(ReferenceNotFoundException.class, () -> read(root, new DefaultReferenceContainer()));
        assertEquals("s1", e.getReferenceName());
    }
}

/** Objet exportable de test ; top-level pour qu'AutomaticXMLImporter le trouve par son nom simple. */
final class XmlSample implements XMLExportable<XmlSample, XmlSample.Importer> {

    /**
     * Implementing XMLExportableEnum lets setAttribute2 write a constant and getAttributeValue2
     * read it back by class.
     */
    enum Colour implements XMLExportableEnum<Colour> { RED, BLUE }

    final String serial;
    final boolean flag;
    final double ratio;
    final int count;
    final long time;
    final Colour colour;
    /**
     * Written only as its serial; reading resolves it through the ReferenceContainer.
     */
    final XmlSample parent;

    XmlSample(String serial, boolean flag, double ratio, int count, long time, Colour colour, XmlSample parent) {
        this.serial = serial;
        this.flag = flag;
        this.ratio = ratio;
        this.count = count;
        this.time = time;
        this.colour = colour;
        this.parent = parent;
    }

    @Override
    public SmartElement exportToXML(String elementName) {
        SmartElement element = new DefaultSmartElement(elementName);
        // read passes this value to the importer, which finds XmlSample by its simple name.
        element.setAttribute2("type", getClass().getSimpleName());
        element.setAttribute2("serial", serial);
        element.setAttribute2("flag", flag);
        element.setAttribute2("ratio", ratio);
        element.setAttribute2("count", count);
        element.setAttribute2("time", time);
        element.setAttribute2("colour", colour);
        // A null parent is written as null and reads back as null, which skips the lookup.
        element.setAttribute2("parent", parent == null ? null : parent.serial);
        return element;
    }

    @Override
    public String toString() {
        // Covers every field, giving the parent by serial so separately read samples compare
        // equal.
        return serial + " " + flag + " " + ratio + " " + count + " " + time + " " + colour + " " + (parent == null ? null : parent.serial);
    }

    static class Importer implements XMLImporter<XmlSample> {

        @Override
        public XmlSample importFromXML(SmartElement element, ReferenceContainer references) throws ReferenceNotFoundException {
            // The parent lookup runs while building the sample and throws
            // ReferenceNotFoundException when the serial is not yet registered.
            String parentSerial = element.getAttributeValue2("parent");
            XmlSample sample = new XmlSample(element.getAttributeValue2("serial"), element.getAttributeValue2(BOOLEAN, "flag"),
                    element.getAttributeValue2(DOUBLE, "ratio"), element.getAttributeValue2(INTEGER, "count"), element.getAttributeValue2(LONG, "time"),
                    element.getAttributeValue2(Colour.class, "colour"), parentSerial == null ? null : references.getReference(parentSerial));
            // Registering after construction lets later samples in the same read refer to this
            // one.
            references.addReference(sample.serial, sample);
            return sample;
        }
    }
}
