package evrilio.talren.file;

import java.io.File;

/**
 * Importe un projet Plaxis 2010 : ses données sont celles du fichier {@code .p2d}, converties et lues comme le décrit
 * {@link PlaxisDecoder}.
 */
public class P2DDecoder extends PlaxisDecoder {

    /**
     * @param file le fichier {@code .p2d}
     * @throws DecoderException si le fichier ne peut être lu ou converti
     */
    public P2DDecoder(File file) throws DecoderException {
        // The .p2d file itself is the data file handed to the conversion.
        super(file);
    }
}
