/*
 * Checks label lookup, placeholder substitution and locale switching. It also scans the sources so
 * that every literal key passed to getLabel or getLabel2 exists, and that both label files share
 * the same keys with the same placeholders.
 */
package evrilio.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ResourceTest {

    /**
     * Captures the literal first argument of Resource.getLabel or getLabel2, with any spaces, when
     * followed by a comma or a closing parenthesis. Keys built at run time are not found.
     */
    private static final Pattern CALL = Pattern.compile("Resource\\s*\\.\\s*getLabel2?\\s*\\(\\s*\"([^\"]+)\"\\s*[,)]");
    /**
     * A placeholder is % followed by lowercase letters or digits, so "%t1" is one token.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("%[a-z0-9]+");

    /**
     * The locale is global, so each test restores French to leave later tests unaffected.
     */
    @AfterEach
    void backToFrench() {
        Resource.setLocale(Locale.FRENCH);
    }

    @Test
    void placeholdersAreReplacedByPairs() {
        // Pairs can be passed as varargs or as one array with the same result.
        assertEquals("Projet ouvert : a.t6p", Resource.getLabel("projet_ouvert", "%p", "a.t6p"));
        assertEquals("Projet ouvert : a.t6p", Resource.getLabel("projet_ouvert", new String[] {"%p", "a.t6p"}));
        // "%t1" is not taken for "%t" followed by "1", and a value is never substituted again
        assertEquals("Taille estimée du fichier zip : entre %t2 et 9 Ko",
                Resource.getLabel("taille_zip_estimee_entre_et", "%t1", "%t2", "%t2", "9 Ko"));
        // The builder form takes each placeholder and its value in turn, then compiled() produces
        // the text.
        assertEquals("3 diagramme(s) calculé(s) sur 7", Resource.getLabel2("n_sur_m_diagrammes_calcules")
                .withString("%n").replacedBy("3").withString("%m").replacedBy("7").compiled());
    }

    @Test
    void localeSwitchesTheLabelFile() {
        Resource.setLocale(Locale.ENGLISH);
        assertEquals("Cancel", Resource.getLabel("annuler"));
        Resource.setLocale(Locale.FRENCH);
        assertEquals("Annuler", Resource.getLabel("annuler"));
    }

    @Test
    void missingKeyGivesTheKey() {
        // An unknown key comes back as the key itself, even when pairs are given.
        assertEquals("cle_inexistante", Resource.getLabel("cle_inexistante", "%p", "x"));
        assertEquals("autre_cle_inexistante", Resource.getLabel2("autre_cle_inexistante").compiled());
    }

    @Test
    void everySourceKeyExistsInBothLanguagesWithTheSamePlaceholders() throws IOException {
        final Properties french = read("fr");
        final Properties english = read("en");
        // Both files must hold exactly the same keys. For each key, the sorted placeholder lists
        // must match, so a placeholder used twice must appear twice in both languages.
        assertEquals(french.stringPropertyNames(), english.stringPropertyNames());
        for (final String key : french.stringPropertyNames())
            assertEquals(placeholders(french.getProperty(key)), placeholders(english.getProperty(key)), key);

        final Set<String> missing = new TreeSet<>();
        // Paths are relative to the working directory, so the test must run from the project root.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (final Path file : files.filter(f -> f.toString().endsWith(".java")).toList()) {
                final Matcher matcher = CALL.matcher(Files.readString(file, StandardCharsets.UTF_8));
                while (matcher.find())
                    if (!french.containsKey(matcher.group(1)))
                        missing.add(matcher.group(1));
            }
        }
        assertTrue(missing.isEmpty(), "Missing labels: " + missing);
    }

    private static Properties read(final String language) throws IOException {
        final Properties properties = new Properties();
        // Reading through a UTF-8 reader keeps accented labels intact; Properties.load on a raw
        // stream would use ISO-8859-1.
        try (Reader reader = Files.newBufferedReader(
                Path.of("src/main/resources/evrilio/talren/labels_" + language + ".properties"), StandardCharsets.UTF_8)) {
            properties.load(reader);
        }
        return properties;
    }

    private static List<String> placeholders(final String text) {
        // Sorting makes the comparison ignore the order of placeholders in each language's text.
        return PLACEHOLDER.matcher(text).results().map(m -> m.group()).sorted().collect(Collectors.toList());
    }
}
