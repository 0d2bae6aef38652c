package evrilio.talren.business;

/**
 * Vue en lecture d'un point de la nappe d'une phase.
 */
public interface ReadOnlyGroundwaterPoint {

    /**
     * Donne l'abscisse du point.
     * @return abscisse
     */
    double getX();

    /**
     * Donne l'ordonnée du point.
     * @return ordonnée
     */
    double getY();
}
