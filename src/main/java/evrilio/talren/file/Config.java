package evrilio.talren.file;

import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import evrilio.common.Common;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Language;
import evrilio.talren.business.ScaleChoiceType;

/**
 * Préférences de l'utilisateur, lues dans le fichier {@code .talren/talren.properties} de son dossier personnel
 * (valeurs par défaut si le fichier ou une clé manque) et enregistrées à chaque modification.
 * <br><br> Clés : {@code language} (FRENCH, ENGLISH), {@code recentProjectFile.<n>} (du plus ancien au plus récent),
 * {@code showHistory}, {@code lastDirectoryUsed}, {@code mainFrameBounds} (x,y,largeur,hauteur),
 * {@code mainFrameMaximized}, {@code scaleChoiceType} (AUTOMATIC, KUTCH, MANUAL), {@code selectedKutchScales}
 * (constantes séparées par des virgules), {@code manualScale}, {@code printNativeFont}, {@code forceAFifth},
 * {@code websiteURL}, {@code supportScriptURL}, {@code supportScriptAgent}, {@code userEmailAddress}.
 */
public final class Config {

    /** Nombre maximal de projets récents retenus. */
    private static final int MAX_RECENT_PROJECT_FILES = 10;

    /**
     * Created on the first call to getConfig, under the class lock, and shared afterwards.
     */
    private static Config config;

    private final File file;
    private final Properties properties = new Properties();
    private final List2<File> recentProjectFiles = new SmartList<>();

    /**
     * Lit les préférences d'un fichier.
     *
     * @param file le fichier des préférences, qui peut ne pas exister
     */
    Config(final File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream inputStream = Files.newInputStream(file.toPath())) {
                properties.load(inputStream);
            } catch (IOException e) {
                Common.getLogger().warn("Settings file " + file + " unreadable, defaults used: " + e);
            }
        }
        // Entries are read from index 0 upwards until the first missing index, so a gap drops
        // every later entry. Saving renumbers them from 0.
        for (int i = 0; properties.containsKey("recentProjectFile." + i); i++) {
            recentProjectFiles.add(new File(properties.getProperty("recentProjectFile." + i)));
        }
    }

    /**
     * Retourne les préférences, lues au premier appel dans le dossier personnel de l'utilisateur.
     *
     * @return les préférences
     */
    public static synchronized Config getConfig() {
        if (config == null) {
            // For example, the file is <home>/.talren/talren.properties.
            config = new Config(new File(System.getProperty("user.home"), ".talren" + File.separator + "talren.properties"));
        }
        return config;
    }

    /**
     * A null value removes the key, so the getter falls back to its default. Every change rewrites
     * the whole file.
     */
    private synchronized void set(final String key, final String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        save();
    }

    private synchronized void save() {
        // Old entries are cleared before the list is written again. Otherwise, after deleteHistory
        // or trimming, keys beyond the new size would stay in the file and be read back at the
        // next start.
        properties.keySet().removeIf(key -> key.toString().startsWith("recentProjectFile."));
        for (int i = 0; i < recentProjectFiles.size(); i++) {
            properties.setProperty("recentProjectFile." + i, recentProjectFiles.get(i).getAbsolutePath());
        }
        try {
            // Creates the .talren folder on first save. A write failure is only logged, and the
            // preferences stay in memory.
            Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
            try (OutputStream outputStream = Files.newOutputStream(file.toPath())) {
                properties.store(outputStream, "Talren settings");
            }
        } catch (IOException e) {
            Common.getLogger().warn("Settings file " + file + " cannot be written: " + e);
        }
    }

    private String get(final String key, final String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    private boolean getBoolean(final String key, final boolean defaultValue) {
        // Any text other than "true" (case-insensitive) reads as false, even when the default is
        // true.
        return Boolean.parseBoolean(get(key, String.valueOf(defaultValue)));
    }

    /**
     * An unknown constant name gives the default rather than an error. The default must not be
     * null, since its name is taken.
     */
    private <E extends Enum<E>> E getEnum(final Class<E> enumClass, final String key, final E defaultValue) {
        try {
            return Enum.valueOf(enumClass, get(key, defaultValue.name()));
        } catch (IllegalArgumentException e) {
            return defaultValue;
        }
    }

    /** Retourne la langue de l'interface (français par défaut). */
    public Language getLanguage() {
        return getEnum(Language.class, "language", Language.FRENCH);
    }

    /**
     * Ajoute un projet à la fin de la liste des projets récents (le plus récent en dernier), en le retirant de sa
     * place précédente ; les plus anciens au-delà du maximum sont oubliés.
     *
     * @param projectFile le fichier du projet (ignoré s'il est null)
     */
    public synchronized void addRecentProjectFile(final File projectFile) {
        if (projectFile == null) {
            return;
        }
        final File absoluteFile = projectFile.getAbsoluteFile();
        // The file is removed first so that a reopened project moves to the end instead of
        // appearing twice. Entries are compared by absolute path.
        recentProjectFiles.remove(absoluteFile);
        recentProjectFiles.add(absoluteFile);
        // The oldest entry is at index 0. With 11 entries, the first is dropped and 10 remain.
        while (recentProjectFiles.size() > MAX_RECENT_PROJECT_FILES) {
            recentProjectFiles.remove(0);
        }
        save();
    }

    /**
     * @param index le rang dans la liste, du plus ancien (0) au plus récent
     * @return le fichier du projet récent
     */
    public synchronized File getRecentProjectFile(final int index) {
        return recentProjectFiles.get(index);
    }

    public synchronized int getRecentProjectFileCount() {
        return recentProjectFiles.size();
    }

    /** Efface la liste des projets récents. */
    public synchronized void deleteHistory() {
        recentProjectFiles.clear();
        save();
    }

    /** Indique si l'écran d'accueil montre les projets récents. */
    public boolean isShowHistory() {
        return getBoolean("showHistory", true);
    }

    /** Retourne le dernier dossier utilisé dans les dialogues de fichiers, null s'il n'y en a pas. */
    public String getLastDirectoryUsed() {
        return get("lastDirectoryUsed", null);
    }

    public void setLastDirectoryUsed(final String lastDirectoryUsed) {
        set("lastDirectoryUsed", lastDirectoryUsed);
    }

    /** Retourne une copie des dimensions de la fenêtre principale (100, 100, 1024, 768 par défaut). */
    public Rectangle getMainFrameBounds() {
        try {
            // For example, "10, 20, 800, 600" gives Rectangle(10, 20, 800, 600). A missing key
            // yields "", which fails to parse and so gives the default.
            final int[] v = Arrays.stream(get("mainFrameBounds", "").split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
            // A wrong field count, or a width or height of zero or less, also gives the default.
            if (v.length == 4 && v[2] > 0 && v[3] > 0) {
                return new Rectangle(v[0], v[1], v[2], v[3]);
            }
        } catch (NumberFormatException e) {
            // Valeur absente ou illisible : dimensions par défaut
        }
        return new Rectangle(100, 100, 1024, 768);
    }

    public void setMainFrameBounds(final Rectangle bounds) {
        set("mainFrameBounds", bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height);
    }

    public boolean isMainFrameMaximized() {
        return getBoolean("mainFrameMaximized", false);
    }

    public void setMainFrameMaximized(final boolean maximized) {
        set("mainFrameMaximized", String.valueOf(maximized));
    }

    /** Retourne le mode de choix de l'échelle d'impression proposé aux nouveaux projets. */
    public ScaleChoiceType getScaleChoiceType() {
        return getEnum(ScaleChoiceType.class, "scaleChoiceType", ScaleChoiceType.AUTOMATIC);
    }

    /** Retourne les échelles de Kutch proposées aux nouveaux projets (toutes par défaut). */
    public Sequence<KutchScale> getSelectedKutchScales() {
        final String value = get("selectedKutchScales", null);
        if (value == null) {
            // Only a missing key means all scales. An empty value gives an empty list, because ""
            // is not a constant name.
            return new SmartList<>(KutchScale.values());
        }
        final List2<KutchScale> scales = new SmartList<>();
        for (String name : value.split(",")) {
            try {
                scales.add(KutchScale.valueOf(name.trim()));
            } catch (IllegalArgumentException e) {
                // Échelle inconnue ignorée
            }
        }
        return scales;
    }

    /** Retourne le dénominateur de l'échelle manuelle proposée aux nouveaux projets (100 par défaut). */
    public double getManualScale() {
        try {
            // Any parsable number is returned as it is, including zero, negative values or NaN.
            return Double.parseDouble(get("manualScale", "100"));
        } catch (NumberFormatException e) {
            return 100d;
        }
    }

    /** Indique si les impressions écrivent les textes avec la police native plutôt qu'en dessinant les glyphes. */
    public boolean isPrintNativeFont() {
        return getBoolean("printNativeFont", false);
    }

    /** Indique si l'échelle des isovaleurs est réduite au premier cinquième de l'écart des coefficients. */
    public boolean isForceAFifth() {
        return getBoolean("forceAFifth", false);
    }

    /** Retourne l'adresse du site Internet ouvert par la boîte « À propos ». */
    public String getWebsiteURL() {
        return get("websiteURL", "https://www.evrilio.com/talren");
    }

    /** Retourne l'adresse du script du support technique, qui reçoit les envois du support. */
    public String getSupportScriptURL() {
        return get("supportScriptURL", "https://www.evrilio.com/support/upload");
    }

    /** Retourne l'agent utilisateur des envois au support technique. */
    public String getSupportScriptAgentScript() {
        return get("supportScriptAgent", "Talren");
    }

    /** Retourne l'adresse électronique de l'utilisateur ("" si elle n'est pas connue). */
    public String getUserEmailAddress() {
        return get("userEmailAddress", "");
    }

    public void setUserEmailAddress(final String userEmailAddress) {
        set("userEmailAddress", userEmailAddress);
    }
}
