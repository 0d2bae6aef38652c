/*
 * Round-trips soil layers and layer conditions through XML text into a second project. It also
 * checks how a layer's intrinsic curve is seeded from its cohesion and friction angle when points
 * are added. Layers exported from the first project are reread and added in order to the second
 * project, so index 1 still designates the clay there. Conditions are imported after the layers,
 * and the one naming the clay must point to the reread layer object.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.util.Arrays;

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
 * Tests de la couche de sol : écriture et relecture XML avec une condition de passage, courbe intrinsèque.
 */
class StandardSoilLayerTest {

    /** Fait passer un élément par le texte d'un fichier. */
    private static SmartElement reread(SmartElement element) throws Exception {
        String text = new XMLOutputter().outputString(Root.plant(element));
        return XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(text)).getRootElement());
    }

    private static double[] curve(SoilLayer soilLayer) {
        // Flattens the curve into σ, τ pairs, so that points (s1, t1), (s2, t2) become [s1, t1,
        // s2, t2] and arrays compare point by point.
        return Arrays.stream(soilLayer.getIntrinsicCurveValues()).flatMapToDouble(v -> Arrays.stream(new double[] {v.getSigma(), v.getTau()})).toArray();
    }

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void soilLayerAndItsConditionWrittenToXmlTextAreReadBackTheSame() throws Exception {
        Project project = ScriptedProject.build(ScriptedProject.SLOPE);
        // Layer 1 is the slope script's Argile: volumic weight 20, cohesion 10 and friction angle
        // 25, as asserted after the reread.
        SoilLayer clay = project.getSoilLayer(1);
        clay.setPattern(Pattern.CLAY);
        clay.setAnisotropy(true);
        clay.addAnisotropyValue(30.0, 8.0);
        clay.setIntrinsicCurve(true);
        // Moves the second curve point away from its seeded value, so the final comparison checks
        // stored points.
        clay.getIntrinsicCurveValue(1).setTau(15.0);
        clay.setHorizontalModule(5000.0);
        clay.setNailParametersForced(true);
        clay.setXPermeability(1e-6);
        clay.setYPermeability(1e-7);
        Situation situation = project.getCurrentStage().getCurrentSituation();
        // One condition names the clay and one names no layer, so both a layer reference and a
        // null must survive the round trip.
        SoilLayerCondition condition = new SoilLayerCondition(situation, clay, SoilLayerConditionType.FORBIDDEN_PASSAGE);
        SoilLayerCondition emptyCondition = new SoilLayerCondition(situation, null, SoilLayerConditionType.MANDATORY_PASSAGE);

        // build makes this empty project the current one in place of the first.
        Project readProject = ScriptedProject.build();
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("project", readProject);
        // The situation reference comes from the first project, while the layers come from the
        // reading project.
        references.addReference("situation", situation);
        for (SoilLayer soilLayer: project.getSoilLayers()) {
            SmartElement element = reread(soilLayer.exportToXML("soilLayer"));
            // Layers are added in their exported order, so the reading project's index 1 is the
            // reread clay.
            readProject.addSoilLayer(AutomaticXMLImporter.instance(SoilLayer.class).importFromXML(element.getAttributeValue2("type"), element, references));
        }
        SoilLayerCondition readCondition = XMLUtils.importFromXML(SoilLayerCondition.class, reread(condition.exportToXML("soilLayerCondition")), references);
        SoilLayerCondition readEmptyCondition = XMLUtils.importFromXML(SoilLayerCondition.class, reread(emptyCondition.exportToXML("soilLayerCondition")), references);

        SoilLayer read = readProject.getSoilLayer(1);
        assertEquals("Argile", read.getName());
        assertEquals(clay.getColor(), read.getColor());
        assertEquals(Pattern.CLAY, read.getPattern());
        assertEquals(20.0, read.getVolumicWeight(), 0.0);
        assertEquals(10.0, read.getCohesion(), 0.0);
        assertEquals(25.0, read.getFrictionAngle(), 0.0);
        assertTrue(read.isAnisotropy());
        assertEquals(1, read.getAnisotropyValueCount());
        assertEquals(30.0, read.getAnisotropyValue(0).getAngle(), 0.0);
        assertEquals(8.0, read.getAnisotropyValue(0).getCohesion(), 0.0);
        assertTrue(read.isIntrinsicCurve());
        // The reread curve must equal the modified clay curve exactly, point by point.
        assertArrayEquals(curve(clay), curve(read), 0.0);
        assertEquals(5000.0, read.getHorizontalModule(), 0.0);
        assertTrue(read.isNailParametersForced());
        assertEquals(1e-6, read.getXPermeability(), 0.0);
        assertEquals(1e-7, read.getYPermeability(), 0.0);
        // The condition resolves to the very object added to the reading project, not an equal
        // copy.
        assertSame(read, readCondition.getSoilLayer());
        assertEquals(SoilLayerConditionType.FORBIDDEN_PASSAGE, readCondition.getSoilLayerConditionType());
        assertNull(readEmptyCondition.getSoilLayer());
    }

    @Test
    void intrinsicCurveStartsAtTheTensileCutOffAndGoesOnAlongTheMohrCoulombLine() throws Exception {
        // In "layer name weight cohesion angle", Sable has cohesion 10 and φ = 45° (tan φ = 1),
        // and Vase has cohesion 5 and φ = 0.
        Project project = ScriptedProject.build("layer Sable 18 10 45", "layer Vase 16 5 0");
        SoilLayer soilLayer = project.getSoilLayer(0);
        soilLayer.setIntrinsicCurve(true);
        soilLayer.addIntrinsicCurveValue();
        // The seeded points are (−c/tan φ, 0) = (−10, 0) and (0, c) = (0, 10). The added point
        // goes one more step of 10 along τ = c + σ·tan φ, giving (10, 20).
        assertArrayEquals(new double[] {-10.0, 0.0, 0.0, 10.0, 10.0, 20.0}, curve(soilLayer), 1e-9);

        // without cohesion the first point stays under zero; the curve never goes down
        SoilLayer frictionless = project.getSoilLayer(1);
        frictionless.setIntrinsicCurve(true);
        frictionless.getIntrinsicCurveValue(1).setTau(8.0);
        frictionless.addIntrinsicCurveValue();
        // With φ = 0 the first point sits at σ = −1 and the steps are 1. The second point was
        // raised to τ = 8, so the added point at σ = 1 keeps 8 rather than the cohesion 5.
        assertArrayEquals(new double[] {-1.0, 0.0, 0.0, 8.0, 1.0, 8.0}, curve(frictionless), 1e-9);
    }
}
