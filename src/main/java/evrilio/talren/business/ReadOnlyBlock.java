package evrilio.talren.business;

/**
 * Bloc d'un mur cellulaire (caisson ou gabion), en lecture seule.
 */
public interface ReadOnlyBlock {

    /** @return la hauteur du bloc */
    double getHeight();

    /** @return la largeur du bloc */
    double getWidth();

    /** @return le décalage horizontal du bloc par rapport au bloc inférieur (retrait vers l'amont) */
    double getPreviousBlockOffset();
}
