package evrilio.talren.file;

import java.io.File;

/**
 * Importe un projet Plaxis 8 : ses données sont celles du fichier {@code .plx}, converties et lues comme le décrit
 * {@link PlaxisDecoder}.
 */
public class PLXDecoder extends PlaxisDecoder {

    /**
     * @param file le fichier {@code .plx}
     * @throws DecoderException si le fichier ne peut être lu ou converti
     */
    public PLXDecoder(File file) throws DecoderException {
        // The .plx file itself is the data file handed to the conversion.
        super(file);
    }
}
