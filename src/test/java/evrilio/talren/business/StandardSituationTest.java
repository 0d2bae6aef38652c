/*
 * Gives many fields of the scripted slope's situation specific values, writes the situation to XML
 * text and imports it back through the importer picked by its "type" attribute. The project and
 * stage are offered under the keys "project" and "stage". The reread situation must export exactly
 * the same text, and a sample of its values, including the serial, is checked one by one.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Tests de la situation standard : écriture et relecture XML.
 */
class StandardSituationTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    private static String text(SmartElement element) {
        // Root.plant makes the element a document root. The resulting string is used both to parse
        // the situation back and to compare the two exports.
        return new XMLOutputter().outputString(Root.plant(element));
    }

    @Test
    void situationWrittenToXmlTextIsReadBackTheSame() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        Stage stage = project.getCurrentStage();
        Situation situation = stage.getCurrentSituation();
        // Each setter below gives a field a value that must reappear, unchanged, in the reread
        // export.
        situation.setScanType(ScanType.SINGLE_SPIRAL);
        situation.setCenterAngle(62.5);
        situation.setCenterAngleEntered(true);
        // Only the left input point is set, at negative x, and only its X is asserted afterwards.
        situation.setLeftInputIntervalPoint(new Point2D.Double(-3.5, 2.25));
        situation.setRightOutputIntervalPointYEntered(true);
        // A count of zero divisions must also survive the round trip.
        situation.setInputIntervalDivisionCount(0);
        situation.setAccuracyOnRadius(0.001);
        situation.setXF(1.35);
        situation.setAhgCoefficient(0.12);
        situation.setAvgCoefficient(-0.06);
        situation.setWallActiveEarthPressureFictitiousPlaneType(FictitiousPlaneType.INCLINED);
        situation.setWallActiveEarthPressurePlaneAngle(75.0);
        situation.setWallPassiveEarthPressureEnabled(true);
        situation.setWallPassiveEarthPressureDeterminationType(EarthPressureDeterminationType.FULLY_MANUAL_ENTRY);
        situation.setWallPassiveEarthPressureMaximalStep(0.25);

        String written = text(situation.exportToXML("situation"));
        SmartElement element = XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(written)).getRootElement());
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("project", project);
        references.addReference("stage", stage);
        Situation read = AutomaticXMLImporter.instance(Situation.class).importFromXML(element.getAttributeValue2("type"), element, references);

        // Comparing whole texts covers every exported field, not just the ones asserted below.
        assertEquals(written, text(read.exportToXML("situation")));
        assertEquals("Situation1", read.getName());
        // The imported situation keeps the written serial rather than receiving a new one.
        assertEquals(situation.getSerial(), read.getSerial());
        assertEquals(ScanType.SINGLE_SPIRAL, read.getScanType());
        assertEquals(-3.5, read.getLeftInputIntervalPointX(), 0.0);
        assertTrue(read.isRightOutputIntervalPointYEntered());
        assertEquals(1.35, read.getXF(), 0.0);
        assertEquals(EarthPressureDeterminationType.FULLY_MANUAL_ENTRY, read.getWallPassiveEarthPressureDeterminationType());
    }
}
