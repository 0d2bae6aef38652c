/*
 * Writes a safety factor set to XML text and reads it back through the importer picked by the
 * element's "type" attribute. It also reads a hand-built element that has gammaS3 and no gammaPl,
 * with an empty reference container, so that no project is available during the import.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Tests de l'écriture et de la relecture XML d'un jeu de coefficients partiels.
 */
class StandardSafetyFactorSetTest {

	/** Relit un jeu comme le projet et la base le font : classe désignée par l'attribut "type". */
	private static SafetyFactorSet read(SmartElement element) throws Exception {
		// The "type" attribute names the concrete class to build, here StandardSafetyFactorSet;
		// the reference container passed is empty.
		return AutomaticXMLImporter.instance(SafetyFactorSet.class).importFromXML(element.getAttributeValue2("type"), element, new DefaultReferenceContainer());
	}

	@Test
	void setWrittenToXmlTextIsReadBackTheSame() throws Exception {
		SmartElement written = new StandardSafetyFactorSet("NF P 94-270 - Fondamental", 1.4).exportToXML("safetyFactorSet");
		// Root.plant makes the element a document root, so the outputter prints it as a whole
		// file.
		String text = new XMLOutputter().outputString(Root.plant(written));

		SafetyFactorSet read = read(XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(text)).getRootElement()));

		assertInstanceOf(StandardSafetyFactorSet.class, read);
		assertEquals("NF P 94-270 - Fondamental", read.getName());
		// A delta of 0.0 requires 1.4 back exactly from the text.
		assertEquals(1.4, read.getGammaPl(), 0.0);
	}

	@Test
	void oldSetWithGammaS3AndWithoutGammaPlIsReadOutsideAProject() throws Exception {
		SmartElement old = new DefaultSmartElement("safetyFactorsSet");
		old.setAttribute2("type", "StandardSafetyFactorSet");
		old.setAttribute2("name", "Unitaire");
		old.setAttribute2("gammaS3", 1.2);

		SafetyFactorSet read = read(old);

		assertEquals("Unitaire", read.getName());
		// With no gammaPl attribute, gammaPl reads as 1.0; the gammaS3 value of 1.2 is not taken
		// for it.
		assertEquals(1.0, read.getGammaPl(), 0.0);
	}
}
