package evrilio.talren.file;

import java.io.File;

/**
 * Importe un projet Talren 97 ou Talren 4 enregistré au format {@code .tal} (première ligne {@code TALREN 97} ou
 * {@code TALREN 4}), de la forme décrite par {@link TalrenTextDecoder}.
 */
public class TALDecoder extends TalrenTextDecoder {

    /**
     * @param file le fichier {@code .tal}
     * @throws DecoderException si le fichier ne peut être lu ou est mal formé
     */
    public TALDecoder(File file) throws DecoderException {
        // Header keyword case is ignored, but the version must be exactly "97" or "4".
        super(file, "97", "4");
    }
}
