package evrilio.talren.business.result;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import evrilio.common.result.ResultContainer;
import evrilio.talren.business.ReadOnlyProject;
import evrilio.talren.business.Situation;

/**
 * Gestionnaire des résultats d'une situation : ses fichiers de résultats (« numéro de série + extension »)
 * sont écrits dans le dossier temporaire par le calcul, puis rangés dans le conteneur de résultats du projet.
 *
 * @param <M> le type du gestionnaire
 * @param <E> les extensions de ses fichiers
 */
public abstract class AbstractResultManager<M extends AbstractResultManager<M, E>, E extends Enum<E> & ResultFileExtension> {

    /**
     * Dossier temporaire des fichiers d'entrée et de résultats des calculs : un dossier propre à chaque exécution de
     * Talren, créé au démarrage sous <code>&lt;java.io.tmpdir&gt;/talren</code>, pour ne jamais lire les fichiers d'une
     * autre (les numéros de série recommencent à 1 dans chaque projet).
     */
    public static final String TMP_DIRECTORY_PATH;

    static {
        // The parent is created first because createTempDirectory needs an existing directory.
        // mkdirs returns false when the parent already exists, and that case is expected.
        File parent = new File(System.getProperty("java.io.tmpdir"), "talren");
        parent.mkdirs();
        try {
            // Each run gets its own "run…" directory under the shared parent. A failure here is
            // rethrown unchecked, so the class fails to initialize and no result manager is usable
            // in this run.
            File directory = Files.createTempDirectory(parent.toPath(), "run").toFile();
            // deleteOnExit removes the directory at JVM exit only if it is empty by then.
            directory.deleteOnExit();
            TMP_DIRECTORY_PATH = directory.getAbsolutePath();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** La situation dont les résultats sont gérés. */
    protected final Situation situation;

    /** @param situation la situation */
    protected AbstractResultManager(Situation situation) {
        this.situation = situation;
    }

    /** @return la situation */
    public Situation getSituation() {
        return situation;
    }

    /** @return vrai si des résultats sont chargés en mémoire */
    public abstract boolean areResultsLoaded();

    /** Oublie les résultats chargés en mémoire. */
    protected abstract void unloadResults();

    /**
     * @param newSituation la situation de la copie
     * @return un gestionnaire pour une autre situation, avec les mêmes réglages et sans résultat
     */
    public abstract M cloneResultManager(Situation newSituation);

    /** @return les extensions des fichiers de résultats */
    public abstract E[] getExtensions();

    /** @return l'extension du fichier dont la présence atteste des résultats */
    public abstract E getMainExtension();

    /**
     * @param extension une extension
     * @return le fichier temporaire de résultats de cette extension
     */
    public File getTemporaryFile(E extension) {
        // The name is the situation serial followed by the extension text. This is the same name
        // used to look the file up in the result container.
        return new File(TMP_DIRECTORY_PATH, situation.getSerial() + extension.getStringExtension());
    }

    private ResultContainer getResultContainer() throws IOException {
        ReadOnlyProject project = situation.getStage().getProject();
        return project.resultContainerExists() ? project.getResultContainer() : null;
    }

    /**
     * Returns -1 when the project has no container or reading it throws. Callers treat any
     * non-negative size as a stored file.
     */
    private long getStoredSize(E extension) {
        try {
            ResultContainer container = getResultContainer();
            return container == null ? -1 : container.getSize(situation.getSerial() + extension.getStringExtension());
        } catch (IOException e) {
            return -1;
        }
    }

    /** @return vrai si le fichier principal de résultats existe (dossier temporaire ou conteneur) */
    public boolean resultFilesExist() {
        return getTemporaryFile(getMainExtension()).exists() || getStoredSize(getMainExtension()) >= 0;
    }

    /** @return la taille totale des fichiers de résultats, en octets */
    public long getResultSize() {
        long size = 0;
        for (E extension : getExtensions()) {
            File file = getTemporaryFile(extension);
            // A temporary file wins over a stored copy, so each file is counted once. A size of -1
            // counts as 0. Example: 120 bytes in the temporary directory plus 300 bytes found only
            // in the container give 420.
            size += file.exists() ? file.length() : Math.max(0, getStoredSize(extension));
        }
        return size;
    }

    /**
     * Ouvre un fichier de résultats, pris dans le dossier temporaire s'il y est, sinon dans le conteneur.
     * @param extension l'extension du fichier
     * @return le flux de lecture
     * @throws IOException si le fichier n'existe pas ou ne peut être lu
     */
    public InputStream getResultFileInputStream(E extension) throws IOException {
        File file = getTemporaryFile(extension);
        // Temporary files are checked first, so results of a calculation not yet stored take
        // precedence. The caller must close the returned stream.
        if (file.exists()) {
            return new FileInputStream(file);
        }
        ResultContainer container = getResultContainer();
        if (container == null) {
            throw new IOException("No result file " + file.getName());
        }
        return container.getInputStream(file.getName());
    }

    /**
     * Efface les fichiers temporaires de résultats.
     * @param unload vrai pour oublier aussi les résultats chargés
     * @return vrai si un fichier a été effacé ou des résultats oubliés
     */
    public boolean removeResultFiles(boolean unload) {
        boolean removed = false;
        for (E extension : getExtensions()) {
            // The non-short-circuit |= deletes every extension even after one deletion succeeded.
            // delete returns false for an absent file. Only temporary files are removed; the
            // container is left as it is.
            removed |= getTemporaryFile(extension).delete();
        }
        if (unload && areResultsLoaded()) {
            unloadResults();
            removed = true;
        }
        return removed;
    }
}
