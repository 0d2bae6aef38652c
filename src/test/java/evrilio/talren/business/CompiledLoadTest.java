/*
 * Checks compiled loads in a project built from a script. A real distributed load acts as its own
 * compiled load with no group. A two-member DistributedLoadFamily adds one compiled load per
 * member, its Q1 the initial value unless a member exception overrides it. An XML load of the
 * older RealLinearLoad type is then imported as RealMoment, keeping its moment, absolute value and
 * point.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Forme calculée des surcharges : une surcharge réelle est sa propre forme calculée, une famille donne ses
 * membres, et le moment d'une ancienne surcharge linéaire devient un moment calculé.
 */
class CompiledLoadTest {

    /**
     * Clears the project held by ProjectUtils so no state carries into the next test.
     */
    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void realAndFamilyLoadsGiveTheirCompiledLoadsAndOldLinearLoadMomentBecomesACompiledMoment() throws Exception {
        Project project = ScriptedProject.build("distributed_load Q 0 10 -30 10 10 10");
        RealDistributedLoad real = (RealDistributedLoad) project.getLoad(0);
        DistributedLoadFamily family = new DistributedLoadFamily();
        family.getQ1Operator().setInitialValue(5.0);
        family.getQ1Operator().addException(1, 12.0);
        // Two members: member 0 keeps the initial 5.0 and member 1 uses its exception 12.0.
        family.setSize(2);
        project.addLoad(family);

        // One real load plus two family members gives 3 compiled loads.
        assertEquals(3, project.getCompiledLoads().size());
        CompiledDistributedLoad compiledReal = real;
        assertSame(real, compiledReal.getSignature());
        assertNull(compiledReal.getGroup());
        assertEquals(30.0, compiledReal.getAbsoluteQ());
        CompiledDistributedLoad member = family.getLoadAt(1);
        assertEquals(12.0, member.getQ1());
        assertEquals(family.getLoadAt(1).getSignature(), member.getSignature());
        SmartElement identification = new DefaultSmartElement("enabledLoad");
        // identify writes the signature's family and member attributes into the element, both 1
        // here.
        member.getSignature().identify(identification);
        assertEquals(1, (int) identification.getAttributeValue2(Integer.class, "family"));
        assertEquals(1, (int) identification.getAttributeValue2(Integer.class, "member"));

        SmartElement oldLinearLoad = new DefaultSmartElement("load");
        oldLinearLoad.setAttribute2("type", "RealLinearLoad");
        oldLinearLoad.setAttribute2("name", "F");
        oldLinearLoad.addContent2(XMLUtils.exportToXML(new Point2D.Double(3.0, 4.0), "point"));
        oldLinearLoad.setAttribute2("m", 25.0);
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        // The project is registered as "project" before import so the importer can look it up.
        references.addReference("project", project);
        // The element has type RealLinearLoad but is imported as RealMoment; its m attribute
        // becomes M and its point child the moment's point.
        CompiledMoment moment = XMLUtils.importFromXML(RealMoment.class, oldLinearLoad, references);
        assertEquals(25.0, moment.getM());
        // For this moment the absolute Q equals M, 25.
        assertEquals(25.0, moment.getAbsoluteQ());
        assertEquals(new Point2D.Double(3.0, 4.0), moment.getPoint());
    }
}
