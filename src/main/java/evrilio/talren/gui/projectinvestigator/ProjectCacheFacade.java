package evrilio.talren.gui.projectinvestigator;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import evrilio.talren.gui.TalrenInterface;

/**
 * Cache of what the project investigator shows of a project file: its date of last modification and its thumbnail,
 * read in the background. The cached data of a file is read again when the file is modified.
 */
public final class ProjectCacheFacade {
    /** The reader of the thumbnails. */
    private static final TalrenInterface TALREN_INTERFACE = new TalrenInterface();

    /** The cached data, by absolute path. */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

    /** Cached data of a project file. */
    private static final class Entry {
        private final long lastModified;
        /**
         * The field is volatile, so once the callback has set the image, readers on other threads
         * see it.
         */
        private volatile Image thumbnail;

        private Entry(long lastModified) {
            this.lastModified = lastModified;
        }
    }

    private ProjectCacheFacade() {
    }

    /**
     * Gets the cached data of a file, read again (thumbnail in the background) if the file was modified.
     *
     * @param path the absolute path of the file
     * @param observer notified when the thumbnail has been read
     * @return the cached data
     */
    private static Entry getEntry(String path, ImageObserver observer) {
        // File.lastModified() gives 0 for a missing file, so a missing file is cached with date 0.
        // When its date changes, the entry is rebuilt and the thumbnail is read again.
        final long lastModified = new File(path).lastModified();
        // ConcurrentHashMap.compute is atomic for a key. Two callers asking at the same time for a
        // changed file therefore create one entry and start one thumbnail read.
        return CACHE.compute(path, (key, entry) -> {
            if (entry != null && entry.lastModified == lastModified) {
                return entry;
            }
            final Entry newEntry = new Entry(lastModified);
            // The callback fills the entry created here. Only the observer of the caller that
            // created the entry is told when the image arrives.
            TALREN_INTERFACE.getAsynchronousThumbnail(new File(path), image -> {
                newEntry.thumbnail = image;
                // ALLBITS with the full image size reports the thumbnail as complete in one
                // notification.
                observer.imageUpdate(image, ImageObserver.ALLBITS, 0, 0, image.getWidth(null), image.getHeight(null));
            });
            return newEntry;
        });
    }

    /**
     * Gets the date of last modification of a project file.
     *
     * @param path the absolute path of the file
     * @param observer notified when the thumbnail of the file has been read
     * @return the date, in milliseconds since the epoch (0 if the file does not exist)
     */
    public static long getLastModifiedFor(String path, ImageObserver observer) {
        return getEntry(path, observer).lastModified;
    }

    /**
     * Gets the thumbnail of a project file.
     *
     * @param path the absolute path of the file
     * @param observer notified when the thumbnail has been read
     * @return the thumbnail, or null while it is being read
     */
    public static Image getThumbnailFor(String path, ImageObserver observer) {
        // Null until the asynchronous read has finished, and again for a while after each change
        // of the file.
        return getEntry(path, observer).thumbnail;
    }
}
