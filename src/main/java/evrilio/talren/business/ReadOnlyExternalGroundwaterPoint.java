package evrilio.talren.business;

/**
 * Vue en lecture d'un point de la nappe extérieure d'une phase.
 */
public interface ReadOnlyExternalGroundwaterPoint {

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
