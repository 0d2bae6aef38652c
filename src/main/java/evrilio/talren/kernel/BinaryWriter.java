package evrilio.talren.kernel;

import java.io.IOException;

/**
 * Écrivain des valeurs binaires envoyées au noyau de calcul.
 */
public interface BinaryWriter {

    /**
     * Écrit un entier.
     * @param value l'entier
     * @throws IOException en cas d'erreur d'écriture
     */
    void writeInt(int value) throws IOException;

    /**
     * Écrit un réel double précision.
     * @param value le réel
     * @throws IOException en cas d'erreur d'écriture
     */
    void writeDouble(double value) throws IOException;

    /**
     * Envoie ce qui a été écrit.
     * @throws IOException en cas d'erreur d'écriture
     */
    void flush() throws IOException;
}
