package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.geom.Point2D;
import java.io.StringReader;
import java.lang.reflect.Proxy;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Tests de la situation standard : écriture et relecture XML.
 */
class StandardSituationTest {

    /** Projet vide (ni couche, ni mur, ni surcharge, ni renforcement) ; les modifications signalées sont ignorées. */
    private static Project project() {
        int[] nextSerial = {7};
        return (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[] {Project.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSoilLayers": case "getWalls": case "getCompiledLoads": case "getLoads": case "getCompiledReinforcements": return new SmartList<>();
                case "getDefaultCalculationMethod": return CalculationMethod.BISHOP;
                case "getXMin": return -20.0;
                case "generateNextSerial": return nextSerial[0]++;
                case "setAsModified": return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /** Phase du projet donné ; les modifications signalées sont ignorées. */
    private static Stage stage(Project project) {
        return (Stage) Proxy.newProxyInstance(Stage.class.getClassLoader(), new Class<?>[] {Stage.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getProject": return project;
                case "setAsModified": return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static String text(SmartElement element) {
        return new XMLOutputter().outputString(Root.plant(element));
    }

    @Test
    void situationWrittenToXmlTextIsReadBackTheSame() throws Exception {
        Project project = project();
        Stage stage = stage(project);
        StandardSituation situation = new StandardSituation(stage, "Court terme");
        situation.setScanType(ScanType.SINGLE_SPIRAL);
        situation.setCenterAngle(62.5);
        situation.setCenterAngleEntered(true);
        situation.setLeftInputIntervalPoint(new Point2D.Double(-3.5, 2.25));
        situation.setRightOutputIntervalPointYEntered(true);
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

        assertEquals(written, text(read.exportToXML("situation")));
        assertEquals("Court terme", read.getName());
        assertEquals(7, read.getSerial());
        assertEquals(ScanType.SINGLE_SPIRAL, read.getScanType());
        assertEquals(-3.5, read.getLeftInputIntervalPointX(), 0.0);
        assertTrue(read.isRightOutputIntervalPointYEntered());
        assertEquals(1.35, read.getXF(), 0.0);
        assertEquals(EarthPressureDeterminationType.FULLY_MANUAL_ENTRY, read.getWallPassiveEarthPressureDeterminationType());
    }
}
