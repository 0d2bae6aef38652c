package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.StringReader;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.Test;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.AutomaticXMLImporter;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Tests de la couche de sol : écriture et relecture XML avec une condition de passage, courbe intrinsèque.
 */
class StandardSoilLayerTest {

    /** Projet réduit à sa liste de couches ; les modifications signalées sont ignorées. */
    private static Project project(List2<SoilLayer> soilLayers) {
        return (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[] {Project.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getSoilLayers": return soilLayers;
                case "getSoilLayer": return soilLayers.get((Integer) args[0]);
                case "setAsModified": return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    /** Fait passer un élément par le texte d'un fichier. */
    private static SmartElement reread(SmartElement element) throws Exception {
        String text = new XMLOutputter().outputString(Root.plant(element));
        return XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(text)).getRootElement());
    }

    private static double[] curve(SoilLayer soilLayer) {
        return Arrays.stream(soilLayer.getIntrinsicCurveValues()).flatMapToDouble(v -> Arrays.stream(new double[] {v.getSigma(), v.getTau()})).toArray();
    }

    @Test
    void soilLayerAndItsConditionWrittenToXmlTextAreReadBackTheSame() throws Exception {
        List2<SoilLayer> soilLayers = new SmartList<>();
        Project project = project(soilLayers);
        StandardSoilLayer clay = new StandardSoilLayer(project, "Argile", new Color(10, 20, 30));
        soilLayers.add(new StandardSoilLayer(project, "Remblai", Color.GRAY));
        soilLayers.add(clay);
        clay.setPattern(Pattern.CLAY);
        clay.setVolumicWeight(19.5);
        clay.setCohesion(12.0);
        clay.setFrictionAngle(25.0);
        clay.setAnisotropy(true);
        clay.addAnisotropyValue(30.0, 8.0);
        clay.setIntrinsicCurve(true);
        clay.getIntrinsicCurveValue(1).setTau(15.0);
        clay.setHorizontalModule(5000.0);
        clay.setNailParametersForced(true);
        clay.setXPermeability(1e-6);
        clay.setYPermeability(1e-7);
        Situation situation = (Situation) Proxy.newProxyInstance(Situation.class.getClassLoader(), new Class<?>[] {Situation.class}, (proxy, method, args) -> null);
        SoilLayerCondition condition = new SoilLayerCondition(situation, clay, SoilLayerConditionType.FORBIDDEN_PASSAGE);
        SoilLayerCondition emptyCondition = new SoilLayerCondition(situation, null, SoilLayerConditionType.MANDATORY_PASSAGE);

        List2<SoilLayer> readSoilLayers = new SmartList<>();
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("project", project(readSoilLayers));
        references.addReference("situation", situation);
        for (SoilLayer soilLayer: soilLayers) {
            SmartElement element = reread(soilLayer.exportToXML("soilLayer"));
            readSoilLayers.add(AutomaticXMLImporter.instance(SoilLayer.class).importFromXML(element.getAttributeValue2("type"), element, references));
        }
        SoilLayerCondition readCondition = XMLUtils.importFromXML(SoilLayerCondition.class, reread(condition.exportToXML("soilLayerCondition")), references);
        SoilLayerCondition readEmptyCondition = XMLUtils.importFromXML(SoilLayerCondition.class, reread(emptyCondition.exportToXML("soilLayerCondition")), references);

        SoilLayer read = readSoilLayers.get(1);
        assertEquals("Argile", read.getName());
        assertEquals(new Color(10, 20, 30), read.getColor());
        assertEquals(Pattern.CLAY, read.getPattern());
        assertEquals(19.5, read.getVolumicWeight(), 0.0);
        assertEquals(12.0, read.getCohesion(), 0.0);
        assertEquals(25.0, read.getFrictionAngle(), 0.0);
        assertTrue(read.isAnisotropy());
        assertEquals(1, read.getAnisotropyValueCount());
        assertEquals(30.0, read.getAnisotropyValue(0).getAngle(), 0.0);
        assertEquals(8.0, read.getAnisotropyValue(0).getCohesion(), 0.0);
        assertTrue(read.isIntrinsicCurve());
        assertArrayEquals(curve(clay), curve(read), 0.0);
        assertEquals(5000.0, read.getHorizontalModule(), 0.0);
        assertTrue(read.isNailParametersForced());
        assertEquals(1e-6, read.getXPermeability(), 0.0);
        assertEquals(1e-7, read.getYPermeability(), 0.0);
        assertSame(read, readCondition.getSoilLayer());
        assertEquals(SoilLayerConditionType.FORBIDDEN_PASSAGE, readCondition.getSoilLayerConditionType());
        assertNull(readEmptyCondition.getSoilLayer());
    }

    @Test
    void intrinsicCurveStartsAtTheTensileCutOffAndGoesOnAlongTheMohrCoulombLine() {
        StandardSoilLayer soilLayer = new StandardSoilLayer(project(new SmartList<>()), "Sable", Color.YELLOW);
        soilLayer.setCohesion(10.0);
        soilLayer.setFrictionAngle(45.0);
        soilLayer.setIntrinsicCurve(true);
        soilLayer.addIntrinsicCurveValue();
        assertArrayEquals(new double[] {-10.0, 0.0, 0.0, 10.0, 10.0, 20.0}, curve(soilLayer), 1e-9);

        // without cohesion the first point stays under zero; the curve never goes down
        StandardSoilLayer frictionless = new StandardSoilLayer(project(new SmartList<>()), "Vase", Color.GREEN);
        frictionless.setCohesion(5.0);
        frictionless.setIntrinsicCurve(true);
        frictionless.getIntrinsicCurveValue(1).setTau(8.0);
        frictionless.addIntrinsicCurveValue();
        assertArrayEquals(new double[] {-1.0, 0.0, 0.0, 8.0, 1.0, 8.0}, curve(frictionless), 1e-9);
    }
}
