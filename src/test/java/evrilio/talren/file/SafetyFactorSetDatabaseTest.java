/*
 * Swaps the static configuration singleton of Config by reflection, once per Language value,
 * pointing it at a one-line properties file that sets that language. Each time it builds a new
 * project and checks the project's only safety factor set: its name for that language, a gammaPl
 * of 1.0, and that it is a different instance from every set held by the shared database. The
 * earlier configuration is put back in the finally block, so later tests keep the original
 * preferences.
 */
package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.Language;
import evrilio.talren.business.Project;
import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.gui.TestMainFrame;

/**
 * Tests de la base des jeux de coefficients : ce qu'un nouveau projet en reçoit selon la langue de l'utilisateur.
 */
@ExtendWith(TestMainFrame.class)
class SafetyFactorSetDatabaseTest {

    @TempDir
    Path folder;

    @Test
    void newProjectGetsTheUnitSetOfTheUsersLanguage() throws Exception {
        // préférences de l'utilisateur, une langue après l'autre
        Field configField = Config.class.getDeclaredField("config");
        // Access checks are lifted before reading and writing the field, and the null receiver
        // used below works only because the field is static.
        configField.setAccessible(true);
        Config previous = (Config) configField.get(null);
        try {
            for (Language language : Language.values()) {
                File file = folder.resolve(language + ".properties").toFile();
                Files.writeString(file.toPath(), "language=" + language.name() + "\n");
                configField.set(null, new Config(file));
                Project project = TestMainFrame.newProject();
                // Only FRENCH expects the name Unitaire; every other Language value expects Unit.
                String name = language == Language.FRENCH ? "Unitaire" : "Unit";
                assertEquals(name, project.getDefaultSafetyFactorSet().getName());
                assertEquals(1, project.getSafetyFactorSetCount());
                assertEquals(1.0, project.getDefaultSafetyFactorSet().getGammaPl());
                // une copie, propre au projet
                for (SafetyFactorSet set : SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets()) {
                    assertNotSame(set, project.getDefaultSafetyFactorSet());
                }
            }
        } finally {
            // Restored even when an assertion fails, since the next test reads the same static
            // field.
            configField.set(null, previous);
        }
    }
}
