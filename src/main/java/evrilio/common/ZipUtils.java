package evrilio.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Outils d'écriture d'archives ZIP. */
public final class ZipUtils {

    private ZipUtils() {
    }

    /** Flux d'octets lisant un flux de caractères, encodé en UTF-8 au fil de la lecture. */
    public static class ReaderInputStream extends InputStream {

        private final Reader reader;
        /**
         * REPLACE writes replacement bytes for malformed input such as a lone surrogate, instead
         * of throwing from read.
         */
        private final CharsetEncoder encoder = StandardCharsets.UTF_8.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
        /**
         * Both buffers start flipped, so they read as empty (position 0, limit 0) and the first
         * read triggers a fill.
         */
        private final CharBuffer chars = CharBuffer.allocate(1024).flip();
        private final ByteBuffer bytes = ByteBuffer.allocate(4096).flip();
        private boolean endOfInput;
        private boolean flushed;

        /** Crée le flux sur le lecteur donné. */
        public ReaderInputStream(Reader reader) {
            this.reader = reader;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // The mask keeps the byte in 0..255, so a 0xFF byte is not mistaken for the -1 end
            // marker.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0) {
                return 0;
            }
            // A refill happens only once every byte of the previous fill has been handed out.
            if (!bytes.hasRemaining() && !fill()) {
                return -1;
            }
            int count = Math.min(length, bytes.remaining());
            bytes.get(buffer, offset, count);
            return count;
        }

        private boolean fill() throws IOException {
            bytes.clear();
            // This loops until at least one byte is produced or the encoder is flushed. A read
            // that encodes nothing, such as a lone high surrogate waiting for its pair, must not
            // end the stream.
            while (bytes.position() == 0 && !flushed) {
                if (!endOfInput) {
                    // Compact keeps any chars that are not yet encoded ahead of the new input.
                    chars.compact();
                    endOfInput = reader.read(chars) < 0;
                    chars.flip();
                }
                // Chars hold at most 1024, at up to 3 UTF-8 bytes each, so 3072 bytes always fit
                // in the 4096-byte buffer.
                encoder.encode(chars, bytes, endOfInput);
                if (endOfInput) {
                    // Flush runs once, only after the final encode call with endOfInput true.
                    encoder.flush(bytes);
                    flushed = true;
                }
            }
            bytes.flip();
            return bytes.hasRemaining();
        }

        @Override
        public void close() throws IOException {
            reader.close();
        }
    }

    /** Écrit dans l'archive une entrée du nom donné contenant tout le flux (qui n'est pas fermé). */
    public static void addStreamToZip(ZipOutputStream zipOutputStream, InputStream inputStream, String entryName)
            throws IOException {
        zipOutputStream.putNextEntry(new ZipEntry(entryName));
        // This copies until the input ends. Neither stream is closed; only the entry is.
        inputStream.transferTo(zipOutputStream);
        zipOutputStream.closeEntry();
    }

    /** Écrit dans l'archive une entrée du nom donné contenant le fichier. */
    public static void addFileToZip(ZipOutputStream zipOutputStream, File file, String entryName) throws IOException {
        // The file is closed even if writing fails. The archive stays open.
        try (InputStream inputStream = new FileInputStream(file)) {
            addStreamToZip(zipOutputStream, inputStream, entryName);
        }
    }

    /** Écrit dans l'archive une entrée portant le nom du fichier et contenant le fichier. */
    public static void addFileToZip(ZipOutputStream zipOutputStream, File file) throws IOException {
        addFileToZip(zipOutputStream, file, file.getName());
    }

    /** Renvoie les fichiers (pas les dossiers) du dossier donné, par nom ; vide si le dossier n'existe pas. */
    public static File[] getFiles(File directory) {
        // listFiles gives null when the path is missing, is not a directory, or cannot be read.
        File[] files = directory.listFiles(File::isFile);
        if (files == null) {
            return new File[0];
        }
        // Sorting gives a stable entry order, since listFiles order is unspecified.
        Arrays.sort(files, Comparator.comparing(File::getName));
        return files;
    }
}
