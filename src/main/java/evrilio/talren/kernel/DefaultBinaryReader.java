package evrilio.talren.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Lecteur binaire gros-boutiste sur un flux (socket du noyau ou fichier de résultats <code>.out</code>) ; les
 * valeurs lues en {@link ReadType#SOCKET_INPUT_AND_ADDITIONAL_OUTPUT} sont recopiées, gros-boutistes elles aussi,
 * sur la sortie additionnelle quand il y en a une.
 */
public class DefaultBinaryReader implements BinaryReader {

    /** Le flux d'entrée. */
    private final DataInputStream input;

    /** La sortie additionnelle, ou null. */
    private final DataOutputStream additionalOutput;

    /**
     * Lecteur sans sortie additionnelle.
     * @param input le flux d'entrée
     */
    public DefaultBinaryReader(DataInputStream input) {
        // With no additional output, values are only read and nothing is copied.
        this(input, null);
    }

    /**
     * Lecteur avec sortie additionnelle.
     * @param input le flux d'entrée
     * @param additionalOutput la sortie qui reçoit la copie des valeurs lues, ou null
     */
    public DefaultBinaryReader(DataInputStream input, DataOutputStream additionalOutput) {
        this.input = input;
        this.additionalOutput = additionalOutput;
    }

    @Override
    public int readInt(ReadType readType) throws IOException {
        // DataInputStream.readInt throws EOFException, an IOException, at end of stream. The value
        // is read before it is copied, so a failed copy has still consumed input.
        int value = input.readInt();
        // Values are copied only for this read type. Other reads, such as progress, stay out of
        // the copy.
        if (readType == ReadType.SOCKET_INPUT_AND_ADDITIONAL_OUTPUT && additionalOutput != null) {
            additionalOutput.writeInt(value);
        }
        return value;
    }

    @Override
    public double readDouble(ReadType readType) throws IOException {
        double value = input.readDouble();
        if (readType == ReadType.SOCKET_INPUT_AND_ADDITIONAL_OUTPUT && additionalOutput != null) {
            additionalOutput.writeDouble(value);
        }
        return value;
    }

    @Override
    public void writeIntOnAdditionalOutput(int value) throws IOException {
        // Without an additional output this call does nothing.
        if (additionalOutput != null) {
            additionalOutput.writeInt(value);
        }
    }
}
