/*
 * Builds a family of nails from operators, each holding an initial value and an increment, and
 * attaches it to a scripted project. It then checks the third computed member's name, head, tail
 * and length, and the signatures that tell members apart. Finally it writes the family to XML text
 * and imports it back with the project offered as a reference, then checks that the members are
 * recomputed the same way.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.geom.Point2D;
import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.Root;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Famille de clous répartie le long d'un talus : les clous calculés, leurs signatures et la relecture XML.
 */
class NailFamilyTest {

    @AfterEach
    void closeProject() {
        // ScriptedProject.build sets a shared current project, so it is cleared after each test to
        // keep one test's project out of the next.
        ProjectUtils.setProject(null);
    }

    /** Trois clous de 6 m inclinés de 20°, têtes tous les 2 m sur un talus à 2H/1V. */
    private static NailFamily slopeFamily() {
        NailFamily family = new NailFamily();
        // The member number replaces %n and counts from 1, so member index 2 is named C3.
        family.getNameOperator().setSchema("C%n");
        family.getPointOperator().setInitialPoint(new Point2D.Double(0.0, 10.0));
        family.getPointOperator().setXIncrement(2.0);
        // Each head moves 2 to the right and 1 down from the previous one, so member i sits at
        // (2i, 10 − i).
        family.getPointOperator().setYIncrement(-1.0);
        family.getLengthOperator().setInitialValue(6.0);
        family.getAngleOperator().setInitialValue(20.0);
        family.setSize(3);
        return family;
    }

    @Test
    void familyOnSlopeGivesNailsAlongTheSlopeWithStableSignaturesAndSurvivesXml() throws Exception {
        Project project = ScriptedProject.build();
        NailFamily family = slopeFamily();
        project.addReinforcement(family);

        CompiledNail third = family.getReinforcementAt(2);
        assertEquals(3, family.getReinforcementCount());
        assertEquals("C3", third.getName());
        // Index 2 gives the head (0 + 2·2, 10 − 2·1) = (4, 8).
        assertEquals(new Point2D.Double(4.0, 8.0), third.getPoint());
        double angle = Math.toRadians(20.0);
        // The tail lies 6 m from the head, back to the left and downward at 20°: x = 4 − 6·cos 20°
        // ≈ −1.638 and y = 8 − 6·sin 20° ≈ 5.948.
        assertEquals(4.0 - 6.0 * Math.cos(angle), third.getTailPoint().getX(), 1e-9);
        assertEquals(8.0 - 6.0 * Math.sin(angle), third.getTailPoint().getY(), 1e-9);
        assertEquals(6.0, third.getLength());

        // A member's signature is the same on two calls and differs from another member's
        // signature.
        assertEquals(family.getReinforcementAt(1).getSignature(), family.getReinforcementAt(1).getSignature());
        assertNotEquals(family.getReinforcementAt(0).getSignature(), family.getReinforcementAt(1).getSignature());
        SmartElement identification = new DefaultSmartElement("enabledReinforcement");
        family.getReinforcementAt(1).getSignature().identify(identification);
        // The signature writes the family as 0 and the member as its zero-based index, 1, into the
        // element.
        assertEquals(0, (int) identification.getAttributeValue2(Integer.class, "family"));
        assertEquals(1, (int) identification.getAttributeValue2(Integer.class, "member"));

        // Root.plant roots the exported element so that XMLOutputter can print it. The text is
        // then parsed by SAX and converted to a SmartElement, as a file would be.
        String text = new XMLOutputter().outputString(Root.plant(family.exportToXML("reinforcement")));
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        // The import is offered the project under the key "project".
        references.addReference("project", project);
        NailFamily read = XMLUtils.importFromXML(NailFamily.class,
                XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(text)).getRootElement()), references);
        assertEquals(3, read.getReinforcementCount());
        // Only the count and the third member's head and tail are compared; these values are
        // recomputed from the reread operators.
        assertEquals(third.getPoint(), read.getReinforcementAt(2).getPoint());
        assertEquals(third.getTailPoint(), read.getReinforcementAt(2).getTailPoint());
    }
}
