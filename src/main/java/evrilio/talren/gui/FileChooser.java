package evrilio.talren.gui;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.swing.JFileChooser;

/**
 * Dialogue modal de choix d'un fichier, affiché dès la construction ; le choix est lu par
 * {@link #getSelectedFile()}.
 */
public class FileChooser
{
    private final File selectedFile;

    /**
     * @param parent la fenêtre parente.
     * @param title le titre du dialogue.
     * @param type ouverture ou enregistrement.
     * @param directory le dossier affiché au départ, ou un fichier choisi au départ dans son dossier (dossier
     *      personnel si null ou absent).
     * @param fileFilters les filtres proposés.
     * @param selectedFileFilter le filtre choisi au départ.
     */
    public FileChooser(final Component parent, final String title, final FileChooserType type, final File directory,
            final TalrenFileFilter[] fileFilters, final TalrenFileFilter selectedFileFilter)
    {
        this(parent, title, type, directory, fileFilters, selectedFileFilter, null);
    }

    /**
     * @param parent la fenêtre parente.
     * @param title le titre du dialogue.
     * @param type ouverture ou enregistrement.
     * @param directory le dossier affiché au départ, ou un fichier choisi au départ dans son dossier (dossier
     *      personnel si null ou absent).
     * @param fileFilters les filtres proposés.
     * @param selectedFileFilter le filtre choisi au départ.
     * @param projectVisualizer l'aperçu des projets affiché à côté de la liste, ou null.
     */
    public FileChooser(final Component parent, final String title, final FileChooserType type, final File directory,
            final TalrenFileFilter[] fileFilters, final TalrenFileFilter selectedFileFilter, final TalrenProjectVisualizer projectVisualizer)
    {
        // A directory is opened directly. Otherwise the chooser starts in the user's default
        // directory, and a given file then moves it to that file's folder.
        final JFileChooser chooser = new JFileChooser(directory != null && directory.isDirectory() ? directory : null);
        if(directory != null && directory.isFile())
            chooser.setSelectedFile(directory);
        chooser.setDialogTitle(title);
        // Only the given filters are offered, with no "all files" choice.
        chooser.setAcceptAllFileFilterUsed(false);
        for(final TalrenFileFilter fileFilter : fileFilters)
            chooser.addChoosableFileFilter(fileFilter);
        chooser.setFileFilter(selectedFileFilter);
        if(projectVisualizer != null)
        {
            chooser.setAccessory(projectVisualizer);
            // The preview is told each time the selected file changes.
            chooser.addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, projectVisualizer);
        }
        // Blocks until the modal dialog closes.
        final int result = type == FileChooserType.SAVE_DIALOG ? chooser.showSaveDialog(parent) : chooser.showOpenDialog(parent);
        File file = result == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
        // Shortcuts are resolved only when opening; a save keeps the chosen name. A shortcut that
        // cannot be resolved is returned as chosen.
        if(file != null && type == FileChooserType.OPEN_DIALOG && file.getName().toLowerCase(Locale.ROOT).endsWith(".lnk"))
        {
            final File linkedFile = getLinkedFile(file);
            if(linkedFile != null)
                file = linkedFile;
        }
        selectedFile = file;
    }

    /**
     * @return le fichier choisi, null si l'utilisateur a annulé.
     */
    public File getSelectedFile()
    {
        return selectedFile;
    }

    /**
     * Résout un raccourci Windows (.lnk) vers sa cible locale ; un autre fichier est rendu lui-même, liens
     * symboliques résolus.
     *
     * @param linkFile le raccourci ou le fichier.
     * @return la cible existante du raccourci, le fichier lui-même, ou null si le raccourci ne mène à rien.
     */
    public static File getLinkedFile(final File linkFile)
    {
        if(!linkFile.getName().toLowerCase(Locale.ROOT).endsWith(".lnk"))
        {
            try
            {
                // A file that is not a shortcut comes back canonical, with symbolic links
                // resolved. If that fails, the path is returned unchanged.
                return linkFile.getCanonicalFile();
            }
            catch(final IOException e)
            {
                return linkFile;
            }
        }
        // Format « Shell Link » : entête de 0x4C octets, liste d'identifiants facultative, puis LinkInfo
        try(RandomAccessFile file = new RandomAccessFile(linkFile, "r"))
        {
            // At most 64 KiB is read. Offsets that fall past it raise IndexOutOfBoundsException,
            // which ends in null like any malformed shortcut.
            final byte[] bytes = new byte[(int)Math.min(file.length(), 65536)];
            file.readFully(bytes);
            // The first little-endian int must equal the header size.
            if(bytes.length < 0x4C || readInt(bytes, 0) != 0x4C)
                return null;
            final int linkFlags = readInt(bytes, 0x14);
            int offset = 0x4C;
            if((linkFlags & 1) != 0) // HasLinkTargetIDList
                offset += 2 + (readShort(bytes, offset));
            if((linkFlags & 2) == 0) // Pas de LinkInfo
                return null;
            if((readInt(bytes, offset + 8) & 1) == 0) // Pas de chemin local
                return null;
            // Both string positions are stored relative to the start of the LinkInfo block. The
            // two zero-terminated strings are joined into one path.
            final String path = readString(bytes, offset + readInt(bytes, offset + 16)) + readString(bytes, offset + readInt(bytes, offset + 24));
            final File target = new File(path);
            return target.exists() ? target : null;
        }
        catch(final IOException | IndexOutOfBoundsException e)
        {
            return null;
        }
    }

    private static int readInt(final byte[] bytes, final int offset)
    {
        // Little-endian: the bytes 4C 00 00 00 read as 0x4C.
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16 | (bytes[offset + 3] & 0xFF) << 24;
    }

    private static int readShort(final byte[] bytes, final int offset)
    {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    private static String readString(final byte[] bytes, final int offset)
    {
        int end = offset;
        // Stops at the first zero byte. A missing terminator runs off the buffer, and the caller
        // treats that as a malformed file.
        while(bytes[end] != 0)
            end++;
        // ISO-8859-1 maps each byte to exactly one character.
        return new String(bytes, offset, end - offset, StandardCharsets.ISO_8859_1);
    }
}
