package evrilio.talren.gui.wizard;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import evrilio.common.Common;
import evrilio.common.Nameable;

/**
 * Assistant d'importation de valeurs tabulaires copiées dans le presse-papiers (depuis un tableur
 * par exemple).
 *
 * @param <N> type des objets importés
 */
public class ClipboardImportWizard<N extends Nameable> extends AbstractImportWizard<N> {

    /**
     * Construit et affiche l'assistant sur le texte du presse-papiers.
     * @param importWorker le travailleur qui reçoit les objets importés
     */
    public ClipboardImportWizard(ImportWorker<N> importWorker) {
        // readClipboard runs before the superclass constructor. When the clipboard holds no text,
        // the wizard receives null.
        super(importWorker, readClipboard());
    }

    private static String readClipboard() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception e) {
            // Every failure, including a missing text flavour, is only logged at info level and is
            // not shown to the user.
            Common.getLogger().info("Clipboard holds no text: " + e);
            return null;
        }
    }
}
