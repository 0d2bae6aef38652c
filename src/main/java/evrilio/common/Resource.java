package evrilio.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Libellés de l'interface, lus dans le fichier {@code labels_<langue>.properties} (UTF-8) de la langue
 * choisie. Un libellé peut contenir des marqueurs ({@code %p}, {@code %n}, ...) que l'appelant remplace.
 * Une clé absente rend la clé elle-même et est signalée une fois dans le journal.
 */
public final class Resource {

    private static final String PATH = "/evrilio/talren/labels_%s.properties";
    /**
     * A concurrent set, so each missing key is reported once even across threads. add returns
     * false on repeats.
     */
    private static final Set<String> REPORTED_KEYS = ConcurrentHashMap.newKeySet();
    /**
     * setLocale swaps in a whole new table, so readers see either the old labels or the new ones.
     * Loading here makes a missing French file fail at class initialisation.
     */
    private static volatile Properties labels = load(Locale.FRENCH);

    private Resource() {
    }

    /**
     * Choisit la langue des libellés (français par défaut). Une langue sans fichier retombe sur le français.
     * @param locale la langue voulue
     */
    public static void setLocale(final Locale locale) {
        labels = load(locale);
    }

    /**
     * Donne le libellé d'une clé, ses marqueurs remplacés.
     * @param key la clé
     * @param replacements des paires marqueur, valeur (par exemple {@code "%p", nom})
     * @return le libellé, ou la clé elle-même si elle est absente
     */
    public static String getLabel(final String key, final String... replacements) {
        // An odd count would leave a marker with no value.
        if (replacements.length % 2 != 0)
            throw new IllegalArgumentException("Placeholders and values must come in pairs: " + key);
        return substitute(find(key), replacements);
    }

    /**
     * Commence un libellé dont les marqueurs sont remplacés un à un :
     * {@code getLabel2(key).withString("%u").replacedBy(unit).compiled()}.
     * @param key la clé
     * @return le libellé à compléter
     */
    public static Label getLabel2(final String key) {
        return new Label(find(key));
    }

    private static String find(final String key) {
        final String label = labels.getProperty(key);
        if (label != null)
            return label;
        // An empty key is returned without a warning.
        if (!key.isEmpty() && REPORTED_KEYS.add(key))
            Common.getLogger().warn("Missing label: " + key);
        return key;
    }

    /** Remplace en une passe chaque marqueur par sa valeur (le plus long marqueur d'abord). */
    private static String substitute(final String text, final String[] pairs) {
        // Without markers the text is returned unchanged.
        if (pairs.length == 0)
            return text;
        final StringBuilder result = new StringBuilder(text.length() + 16);
        int i = 0;
        while (i < text.length()) {
            int best = -1;
            // The longest marker wins at each position. With markers "%n" and "%nb", the text
            // "%nb" takes the value of "%nb". Inserted values are never rescanned.
            for (int p = 0; p < pairs.length; p += 2)
                if (text.startsWith(pairs[p], i) && (best < 0 || pairs[p].length() > pairs[best].length()))
                    best = p;
            if (best < 0) {
                result.append(text.charAt(i++));
            } else {
                result.append(pairs[best + 1]);
                i += pairs[best].length();
            }
        }
        return result.toString();
    }

    private static Properties load(final Locale locale) {
        // The file is chosen by language only, so a French-Canadian locale reads labels_fr.
        InputStream in = Resource.class.getResourceAsStream(String.format(PATH, locale.getLanguage()));
        if (in == null) {
            Common.getLogger().warn("No labels for " + locale + ", French labels used");
            in = Resource.class.getResourceAsStream(String.format(PATH, Locale.FRENCH.getLanguage()));
            if (in == null)
                throw new IllegalStateException("French labels missing from the class path");
        }
        final Properties properties = new Properties();
        // Read through a UTF-8 reader, because Properties.load on a raw stream assumes ISO-8859-1.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.load(reader);
        } catch (final IOException e) {
            // A read error is only logged. The table may be partial or empty, and missing labels
            // then fall back to their keys.
            Common.getLogger().error(e, null);
        }
        return properties;
    }

    /** Libellé en cours de composition, rendu par {@link Resource#getLabel2(String)}. */
    public static final class Label {

        private final String text;
        private final List<String> pairs = new ArrayList<>();

        private Label(final String text) {
            this.text = text;
        }

        /**
         * Désigne le prochain marqueur à remplacer.
         * @param placeholder le marqueur, par exemple {@code "%u"}
         * @return l'étape qui attend la valeur
         */
        public Placeholder withString(final String placeholder) {
            return new Placeholder(placeholder);
        }

        /**
         * Donne le libellé final.
         * @return le texte, marqueurs remplacés
         */
        public String compiled() {
            // Markers are applied with the same rule as getLabel.
            return substitute(text, pairs.toArray(new String[0]));
        }

        /** Marqueur en attente de sa valeur. */
        public final class Placeholder {

            private final String placeholder;

            private Placeholder(final String placeholder) {
                this.placeholder = placeholder;
            }

            /**
             * Donne la valeur du marqueur.
             * @param value la valeur
             * @return le libellé, pour la suite
             */
            public Label replacedBy(final String value) {
                // Marker and value are added together, so the list always holds pairs.
                pairs.add(placeholder);
                pairs.add(value);
                return Label.this;
            }
        }
    }
}
