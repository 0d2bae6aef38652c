/*
 * These tests check that Config keeps the user's preferences in the properties file given to its
 * constructor. Each setter's value reaches that file, because a new Config on the same file reads
 * it back with no explicit save call. When a key is missing or unreadable, its getter gives a
 * default, so a bad line does not stop the other keys from loading. The recent-project list keeps
 * at most 10 files, oldest first.
 */
package evrilio.talren.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.talren.business.KutchScale;
import evrilio.talren.business.Language;
import evrilio.talren.business.ScaleChoiceType;

/**
 * Tests des préférences : enregistrement et relecture, valeurs par défaut et valeurs illisibles.
 */
class ConfigTest {

    /**
     * JUnit gives each test its own fresh temporary folder, so the tests share no files.
     */
    @TempDir
    Path folder;

    @Test
    void settingsAreSavedAndReadAgain() {
        // The .talren folder does not exist yet, so saving has to create it for the read-back to
        // find the file.
        File file = folder.resolve(".talren").resolve("talren.properties").toFile();
        Config config = new Config(file);
        config.setLastDirectoryUsed("/projets");
        config.setMainFrameBounds(new Rectangle(10, 20, 800, 600));
        config.setMainFrameMaximized(true);
        config.setUserEmailAddress("ingenieur@example.org");
        // Twelve projects, p0 to p11, are added, which is more than the 10 the list keeps, so p0
        // and p1 are dropped.
        for (int i = 0; i < 12; i++) {
            config.addRecentProjectFile(new File(folder.toFile(), "p" + i + ".t6p"));
        }
        // Reopening p5 moves it to the end instead of adding it twice, giving p2, p3, p4, p6 …
        // p11, p5.
        config.addRecentProjectFile(new File(folder.toFile(), "p5.t6p"));

        Config read = new Config(file);
        assertEquals("/projets", read.getLastDirectoryUsed());
        assertEquals(new Rectangle(10, 20, 800, 600), read.getMainFrameBounds());
        assertTrue(read.isMainFrameMaximized());
        assertEquals("ingenieur@example.org", read.getUserEmailAddress());
        // les 10 plus récents, du plus ancien au plus récent, un projet rouvert passant en dernier
        assertEquals(10, read.getRecentProjectFileCount());
        // Entries come back as absolute files, so the expected values are made absolute before
        // comparing.
        assertEquals(new File(folder.toFile(), "p2.t6p").getAbsoluteFile(), read.getRecentProjectFile(0));
        assertEquals(new File(folder.toFile(), "p11.t6p").getAbsoluteFile(), read.getRecentProjectFile(8));
        assertEquals(new File(folder.toFile(), "p5.t6p").getAbsoluteFile(), read.getRecentProjectFile(9));

        // Clearing the history is written to the file as well, since a fresh Config sees no
        // entries.
        read.deleteHistory();
        assertEquals(0, new Config(file).getRecentProjectFileCount());
    }

    @Test
    void missingOrUnreadableValuesGiveTheDefaults() throws Exception {
        Config absent = new Config(folder.resolve("absent.properties").toFile());
        assertEquals(Language.FRENCH, absent.getLanguage());
        assertNull(absent.getLastDirectoryUsed());
        assertEquals(new Rectangle(100, 100, 1024, 768), absent.getMainFrameBounds());
        assertTrue(absent.isShowHistory());
        assertEquals(KutchScale.values().length, absent.getSelectedKutchScales().size());
        // Reading preferences from a missing file uses the defaults and does not create the file.
        assertFalse(new File(folder.toFile(), "absent.properties").exists());

        Path file = folder.resolve("talren.properties");
        // Each line tests one fallback. Bounds with a non-numeric part give the whole default
        // rectangle. NONE reads as AUTOMATIC. A non-numeric manual scale gives 100. The unknown
        // Kutch scale name is skipped and the known one is kept.
        Files.writeString(file, "language=ENGLISH\nmainFrameBounds=1,2,x,4\nscaleChoiceType=NONE\nmanualScale=abc\n"
            + "selectedKutchScales=" + KutchScale.values()[0].name() + ",INCONNUE\nsupportScriptURL=http://localhost:8765/support\n");
        Config config = new Config(file.toFile());
        assertEquals(Language.ENGLISH, config.getLanguage());
        assertEquals(new Rectangle(100, 100, 1024, 768), config.getMainFrameBounds());
        assertEquals(ScaleChoiceType.AUTOMATIC, config.getScaleChoiceType());
        assertEquals(100d, config.getManualScale());
        assertEquals(1, config.getSelectedKutchScales().size());
        assertEquals("http://localhost:8765/support", config.getSupportScriptURL());
    }
}
