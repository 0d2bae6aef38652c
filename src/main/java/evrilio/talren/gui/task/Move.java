package evrilio.talren.gui.task;

import java.io.File;

import evrilio.talren.business.Situation;
import evrilio.talren.business.result.StandardResultFileExtension;

/**
 * Déplacement d'un fichier de résultats d'une situation (une extension) du dossier temporaire vers le
 * conteneur de résultats du projet.
 */
public class Move
{
    private final StandardResultFileExtension extension;
    private final File source;

    /**
     * Constructeur
     *
     * @param situation  situation dont le fichier de résultats est déplacé
     * @param extension  extension du fichier déplacé
     */
    public Move(Situation situation, StandardResultFileExtension extension)
    {
        this.extension = extension;
        this.source = situation.getStabilityResultManager().getTemporaryFile(extension);
    }

    /**
     * @return l'extension du fichier déplacé
     */
    public StandardResultFileExtension getExtension()
    {
        return extension;
    }

    /**
     * @return vrai si le fichier temporaire à déplacer existe
     */
    public boolean exists()
    {
        return source.exists();
    }

    /**
     * @return la taille du fichier temporaire en octets (0 s'il n'existe pas)
     */
    public long getLength()
    {
        return source.length();
    }
}
