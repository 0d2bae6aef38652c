package evrilio.common.result;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.READ;
import static java.nio.file.StandardOpenOption.WRITE;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import evrilio.common.ProgressMonitor;
import evrilio.common.xml.DefaultSmartElement;
import evrilio.common.xml.SmartElement;
import evrilio.common.xml.XMLUtils;

/**
 * Conteneur de résultats (le fichier {@code .t6r} à côté du projet) : une archive ZIP d'entrées nommées
 * comme les fichiers de résultats qu'on y range. Il est tenu ouvert et verrouillé jusqu'à {@link #close()} ;
 * le verrou porte sur un octet hors du contenu, si bien que le fichier reste lisible (copie, envoi au
 * support) mais qu'une seconde ouverture lève {@link UnavailableResultContainerException}. Le détenteur
 * (utilisateur, machine) est décrit dans le commentaire de l'archive. Une entrée remplacée laisse une place
 * perdue que la fermeture récupère.
 */
public class ResultContainer {

    /**
     * The locked byte lies far past any real content, so the content itself stays readable by
     * other programs.
     */
    private static final long LOCK_POSITION = Long.MAX_VALUE - 1;
    /**
     * Standard ZIP signatures of the local header, central directory header and end of central
     * directory record.
     */
    private static final int LOCAL_HEADER = 0x04034b50, CENTRAL_HEADER = 0x02014b50, END_RECORD = 0x06054b50;
    /**
     * ZIP method codes and general purpose flag bit 11, which marks entry names as UTF-8; buffers
     * are 64 KiB.
     */
    private static final int STORED = 0, DEFLATED = 8, UTF8_NAMES = 0x800, BUFFER_SIZE = 1 << 16;
    /**
     * Sizes and offsets go in 32-bit ZIP fields with no ZIP64, so nothing may go beyond this
     * value.
     */
    private static final long ZIP_LIMIT = 0xFFFFFFFFL;

    /** Conteneurs tenus par ce programme : un second canal ouvert puis fermé sur le même fichier lèverait le verrou. */
    private static final Map<Path, SmartElement> HELD = new HashMap<>();

    private final File file;
    private final Path key;
    private final FileChannel channel;
    private final byte[] lockComment;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private long directoryOffset;
    private boolean closed;

    /**
     * Ouvre (ou crée) le conteneur et le verrouille.
     *
     * @param file le fichier {@code .t6r}
     * @throws UnavailableResultContainerException si le conteneur est déjà tenu ailleurs
     * @throws IOException si le fichier ne peut être ouvert ou n'est pas un conteneur valide
     */
    public ResultContainer(File file) throws IOException {
        this.file = file;
        // The canonical path makes two spellings of the same file share one key in HELD.
        key = file.getCanonicalFile().toPath();
        DefaultSmartElement lockInfo = new DefaultSmartElement("lock");
        lockInfo.setAttribute2("userName", System.getProperty("user.name"));
        lockInfo.setAttribute2("systemName", getSystemName());
        lockComment = new XMLOutputter(Format.getCompactFormat()).outputString(lockInfo).getBytes(UTF_8);
        // Holding HELD across the check, the open, the lock and the put stops two threads from
        // both taking the same file.
        synchronized (HELD) {
            if (HELD.containsKey(key)) throw new UnavailableResultContainerException(file, HELD.get(key));
            channel = FileChannel.open(file.toPath(), READ, WRITE, CREATE);
            try {
                FileLock lock;
                try {
                    // A null result means another process holds the byte; the exception means this
                    // JVM already holds it through another channel.
                    lock = channel.tryLock(LOCK_POSITION, 1, false);
                } catch (OverlappingFileLockException e) {
                    lock = null;
                }
                // The holder is read from the archive comment it wrote when it opened the file.
                if (lock == null) throw new UnavailableResultContainerException(file, readLockInfo());
                readDirectory();
                // Writes our holder description at once, so a second opener can name us; a new
                // empty file becomes a 22-byte record plus this comment.
                writeDirectory(lockComment);
            } catch (IOException | RuntimeException e) {
                // Closing the channel also drops any lock taken, and HELD is left unchanged.
                channel.close();
                throw e;
            }
            HELD.put(key, lockInfo);
        }
    }

    /**
     * Range un fichier dans le conteneur, sous son nom, en remplaçant l'entrée de même nom.
     *
     * @param source le fichier à ranger
     * @param progressMonitor reçoit l'avancement (en %) ; son arrêt interrompt le rangement
     * @throws InterruptedIOException si le moniteur est arrêté (l'entrée précédente est gardée)
     * @throws IOException en cas d'erreur de lecture ou d'écriture
     */
    public synchronized void putFile(File source, ProgressMonitor progressMonitor) throws IOException {
        checkOpen();
        String name = source.getName();
        long length = source.length();
        // Removed first so the size check below leaves it out; the finally block puts it back if
        // storing fails.
        Entry previous = entries.remove(name);
        // The new entry overwrites the old central directory, which the finally block always
        // rewrites after the data. A replaced entry's bytes stay as lost space until close.
        Entry entry = new Entry(name, directoryOffset);
        entry.method = DEFLATED;
        entry.dosTime = toDosTime(source.lastModified());
        boolean stored = false;
        try {
            // Written once with zero CRC and sizes to reserve room, then rewritten once those
            // values are known.
            writeFully(entry.localHeader(), entry.headerOffset);
            CRC32 crc = new CRC32();
            ChannelOutput output = new ChannelOutput(entry.dataOffset);
            // Raw deflate with no zlib wrapper, as ZIP entries require.
            Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);
            try (InputStream input = new FileInputStream(source);
                 DeflaterOutputStream deflating = new DeflaterOutputStream(output, deflater, BUFFER_SIZE)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                for (int n; (n = input.read(buffer)) > 0; ) {
                    // Checked once per 64 KiB buffer; the previous entry is then restored.
                    if (progressMonitor.isStopped()) throw new InterruptedIOException("Storage of " + name + " stopped");
                    crc.update(buffer, 0, n);
                    deflating.write(buffer, 0, n);
                    entry.size += n;
                    // The max(…, 1) avoids dividing by zero on an empty file. For example, 32 KiB
                    // read out of 128 KiB gives 25.0.
                    progressMonitor.setPercentage(100.0 * entry.size / Math.max(length, 1));
                }
                // Flushes the last compressed bytes before the output position is used as the end
                // of the data.
                deflating.finish();
            } finally {
                // The deflater was passed in, so closing the stream does not free its native
                // memory.
                deflater.end();
            }
            entry.crc = crc.getValue();
            entry.compressedSize = output.position - entry.dataOffset;
            // The 16-bit count field allows at most 0xFFFF entries; the size check counts the new
            // one.
            if (output.position > ZIP_LIMIT || entry.size > ZIP_LIMIT || entries.size() >= 0xFFFF) {
                throw new IOException("Result container too large for " + name);
            }
            writeFully(entry.localHeader(), entry.headerOffset);
            entries.put(name, entry);
            directoryOffset = output.position;
            stored = true;
        } finally {
            // After a failure the directory goes back at the unchanged directoryOffset, over the
            // partial data, and truncation drops the rest.
            if (!stored && previous != null) entries.put(name, previous);
            writeDirectory(lockComment);
        }
    }

    /**
     * Ouvre la lecture d'une entrée.
     *
     * @param name le nom de l'entrée (celui du fichier rangé)
     * @return le contenu décompressé de l'entrée
     * @throws FileNotFoundException si l'entrée n'existe pas
     * @throws IOException si le conteneur est fermé
     */
    public synchronized InputStream getInputStream(String name) throws IOException {
        checkOpen();
        Entry entry = entries.get(name);
        if (entry == null) throw new FileNotFoundException(name + " is not in " + file.getAbsolutePath());
        // Any method other than STORED is read as raw deflate.
        if (entry.method == STORED) return new ChannelInput(entry.dataOffset, entry.compressedSize);
        // un octet de plus que les données compressées, comme l'attend un Inflater sans en-tête
        Inflater inflater = new Inflater(true);
        return new InflaterInputStream(new ChannelInput(entry.dataOffset, entry.compressedSize + 1), inflater, BUFFER_SIZE) {
            @Override
            public void close() throws IOException {
                super.close();
                // The inflater was passed in, so the stream's own close does not end it.
                inflater.end();
            }
        };
    }

    /** Renvoie la taille décompressée d'une entrée, ou -1 si elle n'existe pas. */
    public synchronized long getSize(String name) {
        // Works without checkOpen, from the in-memory table, even after close.
        Entry entry = entries.get(name);
        return entry == null ? -1 : entry.size;
    }

    /** Renvoie la taille du fichier du conteneur, en octets. */
    public long length() {
        return file.length();
    }

    /** Renvoie le chemin absolu du fichier du conteneur. */
    public String getAbsoluteStorePath() {
        return file.getAbsolutePath();
    }

    /**
     * Récupère la place perdue, efface la description du détenteur et libère le verrou. Sans effet si le
     * conteneur est déjà fermé.
     *
     * @throws IOException en cas d'erreur d'écriture (le verrou est libéré quand même)
     */
    public synchronized void close() throws IOException {
        if (closed) return;
        // Set first, so a failed close is not retried and a later call does nothing.
        closed = true;
        try {
            // Must run before writing the directory, since it moves directoryOffset down to the
            // end of the packed data.
            compact();
            // An empty comment erases the holder description.
            writeDirectory(new byte[0]);
            channel.force(true);
        } finally {
            try {
                channel.close();
            } finally {
                // Removed even when writing failed, so the file can be opened again.
                synchronized (HELD) {
                    HELD.remove(key);
                }
            }
        }
    }

    private void checkOpen() throws IOException {
        if (closed) throw new IOException("Result container closed: " + file.getAbsolutePath());
    }

    private static String getSystemName() {
        // Tries COMPUTERNAME, then HOSTNAME, then a host name lookup, and "?" if all of them fail.
        String name = System.getenv("COMPUTERNAME");
        if (name == null) name = System.getenv("HOSTNAME");
        if (name != null) return name;
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (IOException e) {
            return "?";
        }
    }

    /** Lit la description du détenteur dans le commentaire de l'archive ; null si elle est illisible. */
    private SmartElement readLockInfo() {
        try {
            ByteBuffer end = readEndRecord();
            // The comment length is an unsigned 16-bit field at offset 20, and the comment starts
            // at offset 22.
            byte[] comment = new byte[end.getShort(20) & 0xFFFF];
            end.position(22);
            end.get(comment);
            if (comment.length == 0) return null;
            return XMLUtils.convertXMLTree(new SAXBuilder().build(new StringReader(new String(comment, UTF_8))).getRootElement());
        } catch (Exception e) {
            // Any read or parse failure means the holder is unknown.
            return null;
        }
    }

    /** Renvoie l'enregistrement de fin d'archive (avec son commentaire), repéré depuis la fin du fichier. */
    private ByteBuffer readEndRecord() throws IOException {
        long size = channel.size();
        // The end record is 22 bytes plus a comment of up to 65535 bytes, so only that tail can
        // hold it. A file shorter than 22 bytes skips the loop and throws.
        int tailLength = (int) Math.min(size, 22 + 0xFFFF);
        ByteBuffer tail = read(size - tailLength, tailLength);
        for (int i = tailLength - 22; i >= 0; i--) {
            // Accepted only if its comment ends exactly at end of file, which rejects signature
            // bytes found inside data or a comment.
            if (tail.getInt(i) == END_RECORD && i + 22 + (tail.getShort(i + 20) & 0xFFFF) == tailLength) {
                return tail.position(i).slice().order(ByteOrder.LITTLE_ENDIAN);
            }
        }
        throw new IOException("Not a result container: " + file.getAbsolutePath());
    }

    private void readDirectory() throws IOException {
        // An empty file is a new container with no entries.
        if (channel.size() == 0) return;
        ByteBuffer end = readEndRecord();
        // Total entry count at offset 10, directory size at 12, directory offset at 16.
        int count = end.getShort(10) & 0xFFFF;
        directoryOffset = end.getInt(16) & ZIP_LIMIT;
        ByteBuffer directory = read(directoryOffset, end.getInt(12));
        for (int i = 0, p = 0; i < count; i++) {
            if (directory.getInt(p) != CENTRAL_HEADER) throw new IOException("Corrupted result container: " + file.getAbsolutePath());
            byte[] name = new byte[directory.getShort(p + 28) & 0xFFFF];
            directory.position(p + 46);
            directory.get(name);
            Entry entry = new Entry(new String(name, UTF_8), directory.getInt(p + 42) & ZIP_LIMIT);
            entry.method = directory.getShort(p + 10);
            entry.dosTime = directory.getInt(p + 12);
            entry.crc = directory.getInt(p + 16) & ZIP_LIMIT;
            entry.compressedSize = directory.getInt(p + 20) & ZIP_LIMIT;
            entry.size = directory.getInt(p + 24) & ZIP_LIMIT;
            ByteBuffer local = read(entry.headerOffset, 30);
            if (local.getInt(0) != LOCAL_HEADER) throw new IOException("Corrupted result container: " + file.getAbsolutePath());
            // Uses the local header's own name and extra lengths, which may differ from the
            // central ones.
            entry.dataOffset = entry.headerOffset + 30 + (local.getShort(26) & 0xFFFF) + (local.getShort(28) & 0xFFFF);
            entries.put(entry.name, entry);
            // Each central header is 46 bytes plus its name, extra field and comment.
            p += 46 + name.length + (directory.getShort(p + 30) & 0xFFFF) + (directory.getShort(p + 32) & 0xFFFF);
        }
    }

    /** Écrit le répertoire central et la fin d'archive après les données, puis coupe le fichier. */
    private void writeDirectory(byte[] comment) throws IOException {
        // The 22-byte end record, plus 46 bytes and the name for each central header.
        int length = 22 + comment.length;
        for (Entry entry : entries.values()) length += 46 + entry.nameBytes.length;
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        for (Entry entry : entries.values()) {
            // Versions 20, the UTF-8 flag, and then (after the name length) zeroed extra and
            // comment lengths, disk number and attributes in the 12 bytes of putLong and putInt.
            buffer.putInt(CENTRAL_HEADER).putShort((short) 20).putShort((short) 20).putShort((short) UTF8_NAMES)
                    .putShort((short) entry.method).putInt(entry.dosTime).putInt((int) entry.crc)
                    .putInt((int) entry.compressedSize).putInt((int) entry.size).putShort((short) entry.nameBytes.length)
                    .putLong(0).putInt(0).putInt((int) entry.headerOffset).put(entry.nameBytes);
        }
        int directoryLength = buffer.position();
        // Disk numbers are 0; entry counts on this disk and in total are equal.
        buffer.putInt(END_RECORD).putInt(0).putShort((short) entries.size()).putShort((short) entries.size())
                .putInt(directoryLength).putInt((int) directoryOffset).putShort((short) comment.length).put(comment);
        writeFully(buffer.flip(), directoryOffset);
        // Drops leftover bytes from a longer earlier directory or from aborted data.
        channel.truncate(directoryOffset + length);
    }

    /** Ramène les entrées les unes contre les autres, en tête de fichier. */
    private void compact() throws IOException {
        List<Entry> sorted = new ArrayList<>(entries.values());
        // Sorting by offset means each entry only moves backward, so forward 64 KiB copies never
        // overwrite bytes still to be read. For example, entries at 0 (100 bytes) and 250 (50
        // bytes) end at 0 and 100, and the directory at 150.
        sorted.sort(Comparator.comparingLong(entry -> entry.headerOffset));
        long target = 0;
        for (Entry entry : sorted) {
            long length = entry.dataOffset - entry.headerOffset + entry.compressedSize;
            for (long done = 0; entry.headerOffset != target && done < length; ) {
                int n = (int) Math.min(BUFFER_SIZE, length - done);
                writeFully(read(entry.headerOffset + done, n), target + done);
                done += n;
            }
            entry.dataOffset += target - entry.headerOffset;
            entry.headerOffset = target;
            target += length;
        }
        directoryOffset = target;
    }

    private ByteBuffer read(long position, int length) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
        while (buffer.hasRemaining()) {
            // A read past end of file means the directory points outside the file.
            if (channel.read(buffer, position + buffer.position()) < 0) throw new EOFException(file.getAbsolutePath());
        }
        return buffer.flip();
    }

    private void writeFully(ByteBuffer buffer, long position) throws IOException {
        while (buffer.hasRemaining()) position += channel.write(buffer, position);
    }

    private static int toDosTime(long millis) {
        LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
        // DOS time cannot express years before 1980, so earlier times are clamped.
        if (t.getYear() < 1980) t = LocalDateTime.of(1980, 1, 1, 0, 0);
        int date = (t.getYear() - 1980) << 9 | t.getMonthValue() << 5 | t.getDayOfMonth();
        // Seconds are stored halved, giving 2-second steps. For example, 14:30:45 gives 14<<11 |
        // 30<<5 | 22.
        return date << 16 | t.getHour() << 11 | t.getMinute() << 5 | t.getSecond() >> 1;
    }

    /** Entrée de l'archive : nom, méthode, tailles et positions de l'en-tête local et des données. */
    private static final class Entry {
        final String name;
        final byte[] nameBytes;
        int method, dosTime;
        long crc, compressedSize, size, headerOffset, dataOffset;

        Entry(String name, long headerOffset) {
            this.name = name;
            this.nameBytes = name.getBytes(UTF_8);
            this.headerOffset = headerOffset;
            // Assumes no extra field, matching the zero extra length written by localHeader.
            this.dataOffset = headerOffset + 30 + nameBytes.length;
        }

        ByteBuffer localHeader() {
            return ByteBuffer.allocate(30 + nameBytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(LOCAL_HEADER)
                    .putShort((short) 20).putShort((short) UTF8_NAMES).putShort((short) method).putInt(dosTime)
                    .putInt((int) crc).putInt((int) compressedSize).putInt((int) size)
                    .putShort((short) nameBytes.length).putShort((short) 0).put(nameBytes).flip();
        }
    }

    /** Lecture d'une plage du fichier, par positions absolues (sans toucher à la position du canal). */
    private final class ChannelInput extends InputStream {
        private long position;
        private final long end;

        ChannelInput(long position, long length) {
            this.position = position;
            this.end = position + length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (position >= end) return -1;
            // Reads at an absolute position without moving the channel, so several streams can
            // read at the same time; the read never goes past end.
            int n = channel.read(ByteBuffer.wrap(b, off, (int) Math.min(len, end - position)), position);
            if (n > 0) position += n;
            return n;
        }
    }

    /** Écriture à partir d'une position du fichier. */
    private final class ChannelOutput extends OutputStream {
        private long position;

        ChannelOutput(long position) {
            this.position = position;
        }

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            writeFully(ByteBuffer.wrap(b, off, len), position);
            position += len;
        }
    }
}
