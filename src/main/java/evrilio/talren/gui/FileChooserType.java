package evrilio.talren.gui;

/**
 * Type de dialogue de {@link FileChooser}.
 */
public enum FileChooserType
{
    /** Choix d'un fichier existant à ouvrir. */
    OPEN_DIALOG,
    /** Choix d'un fichier où enregistrer. */
    SAVE_DIALOG
}
