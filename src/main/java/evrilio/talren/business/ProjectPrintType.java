package evrilio.talren.business;

/**
 * Partie d'un projet à imprimer.
 */
public enum ProjectPrintType {

    /** Les données du projet. */
    DATA
}
