/*
 * Builds the file filters used by the file dialogs. Each ExtensionFileFilter accepts directories
 * and files whose lower-cased name ends with its extension, first following .lnk shortcuts through
 * FileChooser.getLinkedFile, and reads its description from Resource by key. ALL_TYPES_FILE_FILTER
 * accepts a file as soon as one of its eight extension filters does, and reports a null extension.
 * The constants are initialised in declaration order, so the combined filter's array finds the
 * extension filters already built.
 */
package evrilio.talren.gui;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

import evrilio.common.Resource;

/**
 * Filtre des dialogues de fichiers de Talren : une extension (ou aucune pour un filtre composé) et une description.
 * Les dossiers et les raccourcis vers des fichiers acceptés sont acceptés.
 */
public abstract class TalrenFileFilter extends FileFilter
{
    /**
     * Extensions keep their leading dot and are compared against a lower-cased name, so a
     * lower-case extension such as .prj matches names in any case, e.g. PROJET.PRJ.
     */
    public static final TalrenFileFilter TALREN_V6_FILE_FILTER = new ExtensionFileFilter(MainFrame.TALREN_PROJECT_EXTENSION, "fichier_talren_v6");
    public static final TalrenFileFilter TALREN_V5_FILE_FILTER = new ExtensionFileFilter(MainFrame.HISTORICAL_TALREN_PROJECT_EXTENSION, "fichier_talren_v5");
    public static final TalrenFileFilter TALREN_4_FILE_FILTER = new ExtensionFileFilter(".prj", "fichier_talren_4");
    public static final TalrenFileFilter TALREN_97_FILE_FILTER = new ExtensionFileFilter(".tal", "fichier_talren_97");
    public static final TalrenFileFilter PLAXIS_AE_FILE_FILTER = new ExtensionFileFilter(".p2dx", "fichier_plaxis_p2dx");
    public static final TalrenFileFilter PLAXIS_2010_FILE_FILTER = new ExtensionFileFilter(".p2d", "fichier_plaxis_p2d");
    public static final TalrenFileFilter PLAXIS_8_FILE_FILTER = new ExtensionFileFilter(".plx", "fichier_plaxis_plx");
    public static final TalrenFileFilter AUTOCAD_DXF_FILE_FILTER = new ExtensionFileFilter(".dxf", "fichier_dxf");
    public static final TalrenFileFilter TXT_FILE_FILTER = new ExtensionFileFilter(".txt", "fichier_txt");

    /** Tous les fichiers que Talren sait ouvrir comme projet. */
    public static final TalrenFileFilter ALL_TYPES_FILE_FILTER = new TalrenFileFilter()
    {
        // The order only decides which filter is tried first. TXT_FILE_FILTER is left out, so
        // plain text files are not offered by this filter.
        private final TalrenFileFilter[] fileFilters = {TALREN_V6_FILE_FILTER, TALREN_V5_FILE_FILTER, TALREN_4_FILE_FILTER, TALREN_97_FILE_FILTER,
            PLAXIS_AE_FILE_FILTER, PLAXIS_2010_FILE_FILTER, PLAXIS_8_FILE_FILTER, AUTOCAD_DXF_FILE_FILTER};

        @Override
        public boolean accept(final File f)
        {
            // Stops at the first filter that accepts; a directory is already accepted by the first
            // filter.
            for(final TalrenFileFilter fileFilter : fileFilters)
                if(fileFilter.accept(f))
                    return true;
            return false;
        }

        @Override
        public String getDescription()
        {
            return Resource.getLabel("tous_types_fichiers");
        }

        @Override
        public String getExtension()
        {
            // null marks that this filter has no single extension, as the getExtension contract
            // allows.
            return null;
        }
    };

    /**
     * @return l'extension des fichiers acceptés (point compris), null pour un filtre sans extension unique.
     */
    public abstract String getExtension();

    /**
     * One extension and one resource key, both fixed at construction.
     */
    private static class ExtensionFileFilter extends TalrenFileFilter
    {
        private final String extension;
        private final String descriptionKey;

        ExtensionFileFilter(final String extension, final String descriptionKey)
        {
            this.extension = extension;
            this.descriptionKey = descriptionKey;
        }

        @Override
        public boolean accept(final File f)
        {
            // Directories pass so the dialog can still open them.
            if(f.isDirectory())
                return true;
            File file = f;
            // A shortcut is judged by its target. A null target is rejected, a target folder is
            // accepted like a folder, and otherwise the target's name is tested: projet.lnk
            // pointing to projet.prj passes the .prj filter.
            if(f.getName().toLowerCase(Locale.ROOT).endsWith(".lnk"))
            {
                file = FileChooser.getLinkedFile(f);
                if(file == null)
                    return false;
                if(file.isDirectory())
                    return true;
            }
            // Locale.ROOT keeps the lower-casing independent of the user's locale, for example the
            // Turkish dotless i.
            return file.getName().toLowerCase(Locale.ROOT).endsWith(extension);
        }

        @Override
        public String getDescription()
        {
            // The label is looked up on each call rather than stored.
            return Resource.getLabel(descriptionKey);
        }

        @Override
        public String getExtension()
        {
            return extension;
        }
    }
}
