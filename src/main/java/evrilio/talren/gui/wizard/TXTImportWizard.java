package evrilio.talren.gui.wizard;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import evrilio.common.Common;
import evrilio.common.Nameable;

/**
 * Assistant d'importation de valeurs tabulaires lues dans un fichier texte (UTF-8, ou Latin-1 à défaut).
 *
 * @param <N> type des objets importés
 */
public class TXTImportWizard<N extends Nameable> extends AbstractImportWizard<N> {

    /**
     * Construit et affiche l'assistant sur le contenu d'un fichier texte.
     * @param importWorker le travailleur qui reçoit les objets importés
     * @param file le fichier texte
     */
    public TXTImportWizard(ImportWorker<N> importWorker, File file) {
        super(importWorker, readFile(file));
    }

    private static String readFile(File file) {
        try {
            final byte[] bytes = Files.readAllBytes(file.toPath());
            try {
                // The decoder fails on malformed bytes instead of replacing them, so a file that
                // is not UTF-8 falls through to Latin-1.
                return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
            } catch (CharacterCodingException e) {
                // Latin-1 maps every byte to a character, so this fallback cannot fail.
                return new String(bytes, StandardCharsets.ISO_8859_1);
            }
        } catch (IOException e) {
            // A read error is logged and the wizard gets null instead of text.
            Common.getLogger().error(e, null);
            return null;
        }
    }
}
