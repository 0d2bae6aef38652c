package evrilio.talren.file;

import java.io.File;

/**
 * Importe un projet Talren 4 ({@code .prj}, première ligne {@code TALREN 4}), de la forme décrite par
 * {@link TalrenTextDecoder}.
 */
public class PRJDecoder extends TalrenTextDecoder {

    /**
     * @param file le fichier {@code .prj}
     * @throws DecoderException si le fichier ne peut être lu ou est mal formé
     */
    public PRJDecoder(File file) throws DecoderException {
        // Version 4, matching the first line TALREN 4 of these files.
        super(file, "4");
    }
}
