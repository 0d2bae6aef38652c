/*
 * Checks that angles are brought into the range from above −180 up to 180 degrees, and that a
 * cloned stage is named with the first free number after its base name.
 */
package evrilio.talren.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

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
        // −180 is the excluded bound, so it maps to +180; 540 = 180 + 360 also lands on 180.
        assertEquals(180.0, ProjectUtils.restrainAngle(-180.0));
        assertEquals(180.0, ProjectUtils.restrainAngle(540.0));
        // 210 − 360 = −150, and −330 + 360 = 30.
        assertEquals(-150.0, ProjectUtils.restrainAngle(210.0));
        assertEquals(30.0, ProjectUtils.restrainAngle(-330.0));
        assertEquals(0.0, ProjectUtils.restrainAngle(-360.0));
        // Comparing bit patterns requires positive zero, not −0.0, for −360.
        assertEquals(Double.doubleToLongBits(0.0), Double.doubleToLongBits(ProjectUtils.restrainAngle(-360.0)));
    }


    @Test
    void aCopiedStageTakesTheFirstFreeNumber() throws Exception {
        Project project = ScriptedProject.build();
        for (String name : new String[] {"Phase 1", "Phase 2", "Excavation", "Excavation 2", "Remblai"}) {
            project.addStage(new StandardStage(project, name));
        }
        // Phase 1 and Phase 2 exist, so a copy of Phase 1 takes Phase 3, and Excavation plus
        // Excavation 2 give Excavation 3. Remblai stands alone, so its copy starts numbering at 2.
        assertEquals("Phase 3", project.getStage(0).cloneStage().getName());
        assertEquals("Excavation 3", project.getStage(2).cloneStage().getName());
        assertEquals("Remblai 2", project.getStage(4).cloneStage().getName());
    }
}
