package evrilio.talren.business;

/**
 * Issue de la recherche de l'accélération déstabilisante par le noyau.
 */
public enum XASearchStatus {

    /** Pas de recherche. */
    NO_SEARCH,

    /** Recherche aboutie. */
    SUCCESSFUL_SEARCH,

    /** Recherche sans résultat. */
    FAILED_SEARCH;
}
