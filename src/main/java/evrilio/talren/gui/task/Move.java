package evrilio.talren.gui.task;

import java.io.File;

import evrilio.talren.business.result.AbstractResultManager;
import evrilio.talren.business.result.ResultFileExtension;

/**
 * Déplacement d'un fichier de résultats d'une situation (une extension) du dossier temporaire vers le
 * conteneur de résultats du projet.
 */
public class Move
{
    private final ResultFileExtension extension;
    private final File source;

    /**
     * Constructeur
     *
     * @param resultManager  gestionnaire des résultats (de stabilité ou de variabilité) d'une situation
     * @param extension  extension du fichier déplacé
     */
    public <E extends Enum<E> & ResultFileExtension> Move(AbstractResultManager<?, E> resultManager, E extension)
    {
        this.extension = extension;
        // The temporary file is resolved once. exists and getLength query it again on each call.
        this.source = resultManager.getTemporaryFile(extension);
    }

    /**
     * @return l'extension du fichier déplacé
     */
    public ResultFileExtension getExtension()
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
