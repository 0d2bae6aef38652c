package evrilio.talren.gui.wizard;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Contenu HTTP qui signale à un écouteur l'avancement de son écriture vers le serveur.
 */
public class ProgressHttpEntity extends HttpEntityWrapper {

    private final ProgressListener progressListener;

    /**
     * Constructeur.
     * @param entity le contenu envoyé
     * @param progressListener l'écouteur de l'avancement
     */
    public ProgressHttpEntity(HttpEntity entity, ProgressListener progressListener) {
        super(entity);
        this.progressListener = progressListener;
    }

    /** Écrit le contenu en comptant les octets écrits. */
    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // A length of zero or less, such as -1 when unknown, makes every report give 0 percent
        // while still giving the byte count.
        final long totalBytes = getContentLength();
        super.writeTo(new FilterOutputStream(outputStream) {
            private long transferredBytes;

            // Passes the whole block on in one call and counts it once. FilterOutputStream's own
            // version would write byte by byte, and write(byte[]) reaches this method too.
            @Override
            public void write(byte[] bytes, int offset, int length) throws IOException {
                out.write(bytes, offset, length);
                transferred(length);
            }

            @Override
            public void write(int b) throws IOException {
                out.write(b);
                transferred(1);
            }

            private void transferred(int count) {
                transferredBytes += count;
                // Called after every write, e.g. 512 of 2048 bytes gives 25.0; the total is passed
                // on unchanged.
                progressListener.progress(totalBytes > 0 ? 100.0 * transferredBytes / totalBytes : 0.0, transferredBytes, totalBytes);
            }
        });
    }
}
