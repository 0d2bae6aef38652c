package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.geom.Point2D;
import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.xml.DefaultReferenceContainer;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Forme calculée des surcharges : une surcharge réelle est sa propre forme calculée, une famille donne ses
 * membres, et le moment d'une ancienne surcharge linéaire devient un moment calculé.
 */
class CompiledLoadTest {

    /** Projet réduit à sa liste de surcharges ; les modifications signalées sont ignorées. */
    private static Project project(List2<Load> loads) {
        return (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[] {Project.class}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getLoads": return loads;
                case "setAsModified": return null;
                default: throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void realAndFamilyLoadsGiveTheirCompiledLoadsAndOldLinearLoadMomentBecomesACompiledMoment() throws Exception {
        List2<Load> loads = new SmartList<>();
        Project project = project(loads);
        ProjectUtils.setProject(project);

        RealDistributedLoad real = new RealDistributedLoad("Q");
        real.setQ1(-30.0);
        real.setQ2(10.0);
        DistributedLoadFamily family = new DistributedLoadFamily();
        family.getQ1Operator().setInitialValue(5.0);
        family.getQ1Operator().addException(1, 12.0);
        family.setSize(2);
        loads.add(real);
        loads.add(family);

        CompiledDistributedLoad compiledReal = real;
        assertSame(real, compiledReal.getSignature());
        assertNull(compiledReal.getGroup());
        assertEquals(30.0, compiledReal.getAbsoluteQ());
        CompiledDistributedLoad member = family.getLoadAt(1);
        assertEquals(12.0, member.getQ1());
        assertEquals(family.getLoadAt(1).getSignature(), member.getSignature());
        SmartElement identification = new DefaultSmartElement("enabledLoad");
        member.getSignature().identify(identification);
        assertEquals(1, (int) identification.getAttributeValue2(Integer.class, "family"));
        assertEquals(1, (int) identification.getAttributeValue2(Integer.class, "member"));

        SmartElement oldLinearLoad = new DefaultSmartElement("load");
        oldLinearLoad.setAttribute2("type", "RealLinearLoad");
        oldLinearLoad.setAttribute2("name", "F");
        oldLinearLoad.addContent2(XMLUtils.exportToXML(new Point2D.Double(3.0, 4.0), "point"));
        oldLinearLoad.setAttribute2("m", 25.0);
        DefaultReferenceContainer references = new DefaultReferenceContainer();
        references.addReference("project", project);
        CompiledMoment moment = XMLUtils.importFromXML(RealMoment.class, oldLinearLoad, references);
        assertEquals(25.0, moment.getM());
        assertEquals(25.0, moment.getAbsoluteQ());
        assertEquals(new Point2D.Double(3.0, 4.0), moment.getPoint());
    }
}
