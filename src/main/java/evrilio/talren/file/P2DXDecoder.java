package evrilio.talren.file;

import java.io.File;

/**
 * Importe un projet Plaxis AE : ses données sont celles du fichier {@code data.plxml} de son dossier
 * {@code <projet>.p2dxdat}, à côté du fichier {@code .p2dx}, converties et lues comme le décrit
 * {@link PlaxisDecoder}.
 */
public class P2DXDecoder extends PlaxisDecoder {

    /**
     * @param file le fichier {@code .p2dx}
     * @throws DecoderException si les données ne peuvent être lues ou converties
     */
    public P2DXDecoder(File file) throws DecoderException {
        // Only the last extension is removed. For example, dam.p2dx gives dam.p2dxdat/data.plxml
        // in the same folder, and a name without a dot is kept whole.
        super(new File(new File(file.getAbsoluteFile().getParentFile(), file.getName().replaceFirst("\\.[^.]*$", "") + ".p2dxdat"), "data.plxml"));
    }
}
