package evrilio.talren.kernel;

import java.io.IOException;

/**
 * Lecteur des valeurs binaires produites par le noyau de calcul (socket ou fichier de résultats), avec une sortie
 * additionnelle facultative qui reçoit la copie de ce qui est lu.
 */
public interface BinaryReader {

    /**
     * Lit un entier.
     * @param readType recopier ou non la valeur sur la sortie additionnelle
     * @return l'entier lu
     * @throws IOException en cas d'erreur de lecture ou de fin de flux
     */
    int readInt(ReadType readType) throws IOException;

    /**
     * Lit un réel double précision.
     * @param readType recopier ou non la valeur sur la sortie additionnelle
     * @return le réel lu
     * @throws IOException en cas d'erreur de lecture ou de fin de flux
     */
    double readDouble(ReadType readType) throws IOException;

    /**
     * Écrit un entier sur la sortie additionnelle seulement (sans effet s'il n'y en a pas).
     * @param value l'entier
     * @throws IOException en cas d'erreur d'écriture
     */
    void writeIntOnAdditionalOutput(int value) throws IOException;
}
