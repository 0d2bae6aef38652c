package evrilio.talren.business;

/**
 * Levée quand une action de mur désignée dans un fichier n'existe pas dans la situation.
 */
public class WallActionNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message la description de l'action manquante */
    public WallActionNotFoundException(String message) {
        // Thrown by the wall action importer when no compiled load or load group matches the
        // written load attributes.
        super(message);
    }
}
