package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import evrilio.common.SmartList;

/**
 * Tests des règles du projet courant : angle ramené dans ]-180 ; 180], projet nul, nom libre d'une copie de phase.
 */
class ProjectUtilsTest {

    @AfterEach
    void closeProject() {
        ProjectUtils.setProject(null);
    }

    @Test
    void anglesAreRestrainedIntoMinus180Exclusive180Inclusive() {
        assertEquals(180.0, ProjectUtils.restrainAngle(-180.0));
        assertEquals(180.0, ProjectUtils.restrainAngle(540.0));
        assertEquals(-150.0, ProjectUtils.restrainAngle(210.0));
        assertEquals(30.0, ProjectUtils.restrainAngle(-330.0));
        assertEquals(0.0, ProjectUtils.restrainAngle(-360.0));
        assertEquals(Double.doubleToLongBits(0.0), Double.doubleToLongBits(ProjectUtils.restrainAngle(-360.0)));
    }

    @Test
    void withoutProjectTheNullProjectAnswersEmptyValues() {
        ProjectUtils.setProject(null);
        Project project = ProjectUtils.getProject();
        assertSame(ProjectUtils.NULL_PROJECT, project);
        assertTrue(project.isNull());
        assertFalse(project.isModified());
        assertEquals(0, project.getStageCount());
        assertEquals(0.0, project.getXMax());
        assertTrue(project.getStages().isEmpty());
        assertNull(project.getCurrentStage());
        project.setAsModified(null, null);
    }

    @Test
    void aCopiedStageTakesTheFirstFreeNumber() {
        ProjectUtils.setProject(projectWithStages("Phase 1", "Phase 2", "Excavation 2"));
        assertEquals("Phase 3", StageUtils.getNextValidName("Phase 1"));
        assertEquals("Excavation 3", StageUtils.getNextValidName("Excavation"));
        assertEquals("Remblai 2", StageUtils.getNextValidName("Remblai"));
    }

    private static Project projectWithStages(String... names) {
        SmartList<Stage> stages = new SmartList<>();
        for (String name : names) {
            stages.add((Stage) Proxy.newProxyInstance(Stage.class.getClassLoader(), new Class<?>[] {Stage.class},
                    (proxy, method, args) -> method.getName().equals("getName") ? name : null));
        }
        return (Project) Proxy.newProxyInstance(Project.class.getClassLoader(), new Class<?>[] {Project.class},
                (proxy, method, args) -> method.getName().equals("getStages") ? stages : null);
    }
}
