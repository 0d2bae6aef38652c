package evrilio.common.projectinvestigator;

import java.awt.Color;
import java.awt.Image;
import java.io.File;
import java.util.function.Consumer;

import evrilio.common.VetoException;

/**
 * Ce que l'enquêteur de projets (écran d'accueil) demande au logiciel : projets récents,
 * création et ouverture de projets, historique, images, libellés et couleurs.
 */
public interface SoftwareInterface {
    /**
     * Retourne un fichier de projet récent.
     *
     * @param i rang du fichier (0 : le plus récent)
     * @return le fichier
     */
    File getRecentProjectFile(int i);

    /** Retourne le nombre de fichiers de projet récents. */
    int getRecentProjectFileCount();

    /**
     * Retourne le fichier lié à un fichier de projet (sa version à jour), ou le fichier lui-même.
     *
     * @param file fichier de projet
     * @return le fichier lié
     */
    File getLinkedFile(File file);

    /** Retourne l'extension des fichiers de projet, point compris. */
    String getProjectFileExtension();

    /**
     * Crée un nouveau projet.
     *
     * @throws VetoException si l'action est refusée
     */
    void newProject() throws VetoException;

    /**
     * Ouvre un projet choisi par l'utilisateur.
     *
     * @throws VetoException si l'action est refusée
     */
    void openProject() throws VetoException;

    /**
     * Ouvre le projet d'un fichier.
     *
     * @param file fichier de projet
     */
    void openProject(File file);

    /** Retourne vrai si un projet est ouvert. */
    boolean isProjectOpened();

    /** Ajoute à l'historique la ligne « projet ouvert ». */
    void addProjectOpenedHistoryLine();

    /** Ajoute à l'historique la ligne « projet créé ». */
    void addProjectCreatedHistoryLine();

    /** Supprime l'historique des projets récents, après confirmation. */
    void deleteHistory();

    /**
     * Retourne une image.
     *
     * @param imageType image demandée
     * @return l'image, ou null si le logiciel n'en a pas
     */
    Image getImage(ImageType imageType);

    /**
     * Retourne un libellé.
     *
     * @param messageType libellé demandé
     * @return le libellé, ou null si le logiciel n'en a pas
     */
    String getMessage(MessageType messageType);

    /**
     * Calcule la vignette d'un fichier de projet en arrière-plan et la passe au consommateur.
     *
     * @param file fichier de projet
     * @param imageConsumer reçoit la vignette (une image vide en cas d'échec)
     */
    void getAsynchronousThumbnail(File file, Consumer<Image> imageConsumer);

    /** Retourne la couleur de fond. */
    Color getBackgroundColor();

    /** Retourne la couleur des pastilles de projet. */
    Color getProjectBulletColor();

    /** Retourne la couleur du texte des pastilles de projet. */
    Color getProjectBulletTextColor();

    /** Retourne la couleur des pastilles d'action. */
    Color getActionBulletColor();

    /** Retourne la couleur du texte des pastilles d'action. */
    Color getActionBulletTextColor();

    /** Retourne la couleur du texte d'une pastille d'action sélectionnée. */
    Color getSelectedActionBulletTextColor();

    /** Retourne la couleur de fond des groupes. */
    Color getGroupBackgroundColor();

    /** Retourne la couleur d'une pastille sélectionnée. */
    Color getSelectedBulletColor();
}
