package evrilio.talren.business;

/**
 * Point d'un diagramme d'efforts le long d'un clou, vu en lecture seule.
 */
public interface ReadOnlyDiagramValue {

    /**
     * Donne la position du point le long du clou, depuis la tête.
     * @return la position
     */
    double getPoint();

    /**
     * Donne l'effort tranchant T en ce point.
     * @return l'effort tranchant
     */
    double getT();

    /**
     * Donne le moment fléchissant M en ce point.
     * @return le moment fléchissant
     */
    double getM();

    /**
     * Donne la réaction du sol p en ce point.
     * @return la réaction du sol
     */
    double getPSoil();
}
