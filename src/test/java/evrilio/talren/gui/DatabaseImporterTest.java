package evrilio.talren.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import evrilio.talren.business.SafetyFactorSet;
import evrilio.talren.file.SafetyFactorSetDatabase;

/**
 * Test de la mise à jour de la base des jeux de coefficients au lancement, par le fichier database_update.xml du
 * dossier de travail (utilisateur francophone, langue par défaut des préférences).
 */
class DatabaseImporterTest {

    private static List<String> names() {
        List<String> names = new ArrayList<>();
        for (SafetyFactorSet set : SafetyFactorSetDatabase.getDatabase().getSafetyFactorSets()) {
            names.add(set.getName());
        }
        return names;
    }

    @Test
    void updateFileAddsDeletesAndAddsAtTheTopThenIsDeleted() throws Exception {
        SafetyFactorSetDatabase database = SafetyFactorSetDatabase.getDatabase();
        List<String> before = names();
        // Relative path, so it is resolved against the working directory that doDatabaseImport
        // reads from.
        File update = new File("database_update.xml");
        Files.writeString(update.toPath(), "<databaseUpdate>\n"
                // 1 : ajout à la fin, sauf un jeu du même nom qu'un jeu de la base
                + "<action type=\"1\"><safetyFactorSet name=\"Jeu ajouté\" gammaPl=\"1.5\"/>"
                + "<safetyFactorSet name=\"XP P 94-240 - Fondamental\"/><safetyFactorSet name=\"Unitaire\" gammaPl=\"9\"/></action>\n"
                // 2 : suppression des jeux de l'ancienne norme XP P 94
                + "<action type=\"2\"/>\n"
                // 3 : ajout en tête, dans l'ordre du fichier
                + "<action type=\"3\"><safetyFactorSet name=\"Jeu en tête 1\"/><safetyFactorSet name=\"Jeu en tête 2\"/></action>\n"
                + "</databaseUpdate>\n");
        try {
            DatabaseImporter.doDatabaseImport();

            // Expected order: the head sets in file order, then every earlier set, then the
            // appended one. The file's sets whose names are already in the base add nothing.
            List<String> expected = new ArrayList<>(List.of("Jeu en tête 1", "Jeu en tête 2"));
            expected.addAll(before);
            expected.add("Jeu ajouté");
            assertEquals(expected, names());
            // The existing set keeps its gammaPl of 1.0; the 9 from the file's duplicate is
            // ignored.
            assertEquals(1.0, database.getSafetyFactorSets().stream().filter(set -> set.getName().equals("Unitaire")).findFirst().orElseThrow()
                    .getGammaPl());
            // The import consumes its update file.
            assertFalse(update.exists());
            // la base de l'utilisateur enregistrée, dans le même ordre
            String saved = Files.readString(new File(System.getProperty("user.home"), ".talren/safetyFactorSets.xml").toPath());
            assertEquals(-1, saved.indexOf("XP P 94"));
            assertTrue(saved.indexOf("Jeu en tête 2") < saved.indexOf("Unitaire") && saved.indexOf("Unitaire") < saved.indexOf("Jeu ajouté"));
        } finally {
            // The database is a shared singleton. Sets added here are removed so that later tests
            // see the original list.
            update.delete();
            for (SafetyFactorSet set : database.getSafetyFactorSets()) {
                if (!before.contains(set.getName())) {
                    database.removeSafetyFactorSet(set);
                }
            }
        }
    }
}
