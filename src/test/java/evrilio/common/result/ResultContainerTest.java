/*
 * Checks ResultContainer, which keeps results in one file. Opening takes a lock, so a second
 * container on the same file fails until the first is closed. Files put into it become named
 * entries, readable at once and kept as a zip after close. Reopening reads the entries back, and
 * an absent entry has size -1.
 */
package evrilio.common.result;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import evrilio.common.ProgressMonitor;

class ResultContainerTest {

    @TempDir
    Path directory;

    @Test
    void secondOpeningFailsWhileHeldAndSucceedsAfterClose() throws IOException {
        File file = directory.resolve("project.t6r").toFile();
        ResultContainer container = new ResultContainer(file);
        // The lock info names the user holding the file, here the current system user.
        UnavailableResultContainerException e = assertThrows(UnavailableResultContainerException.class, () -> new ResultContainer(file));
        assertEquals(System.getProperty("user.name"), e.getLockInfo().getAttributeValue2("userName"));
        container.close();
        // close releases the lock, so a fresh container opens without error.
        new ResultContainer(file).close();
    }

    @Test
    void entriesAreReplacedReadBackAndKeptAsZipAfterReopening() throws IOException {
        File file = directory.resolve("project.t6r").toFile();
        byte[] first = "first version".getBytes(), kept = new byte[100_000], last = "results, second version".getBytes();
        // A 100 000-byte repeating pattern checks that larger content survives unchanged.
        for (int i = 0; i < kept.length; i++) kept[i] = (byte) (i % 251);
        ProgressMonitor monitor = new ProgressMonitor(new AtomicBoolean());
        ResultContainer container = new ResultContainer(file);
        // Each entry takes the name of the file put in it; putting 1.out again replaces its
        // content.
        container.putFile(write("1.out", first), monitor);
        container.putFile(write("1.sty", kept), monitor);
        container.putFile(write("1.out", last), monitor);
        // Before close the container already returns the latest content.
        assertArrayEquals(last, read(container, "1.out"));
        container.close();

        try (ZipFile zip = new ZipFile(file)) {
            // Two entries, not three: the replaced 1.out leaves no second copy.
            assertEquals(2, zip.size());
            assertArrayEquals(kept, zip.getInputStream(zip.getEntry("1.sty")).readAllBytes());
        }
        ResultContainer reopened = new ResultContainer(file);
        assertArrayEquals(kept, read(reopened, "1.sty"));
        assertArrayEquals(last, read(reopened, "1.out"));
        assertEquals(-1, reopened.getSize("1.cri"));
        reopened.close();
    }

    private File write(String name, byte[] content) throws IOException {
        // Files.write truncates an earlier file of the same name, so 1.out can be rewritten.
        return Files.write(directory.resolve(name), content).toFile();
    }

    private static byte[] read(ResultContainer container, String name) throws IOException {
        // try-with-resources closes the entry stream once read.
        try (InputStream input = container.getInputStream(name)) {
            return input.readAllBytes();
        }
    }
}
