package evrilio.talren.business;

/**
 * Groupe de surcharges activées et pondérées ensemble, vu en lecture seule.
 */
public interface ReadOnlyLoadGroup {

    /**
     * Donne la signature du groupe, qui le désigne dans les phases et les situations.
     * @return la signature du groupe
     */
    LoadSignature getSignature();
}
