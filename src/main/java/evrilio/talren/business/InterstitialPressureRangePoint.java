package evrilio.talren.business;

import java.awt.geom.Point2D;

/**
 * Sommet du tracé d'un profil de pressions interstitielles, sélectionnable dans le panneau graphique.
 */
public interface InterstitialPressureRangePoint extends Vertex, Paintable {

    /** @return le profil du point */
    InterstitialPressureProfile getInterstitialPressureProfile();

    /** @return la position du point */
    Point2D getLocation();

    /**
     * @param x l'abscisse
     * @param y l'ordonnée
     */
    void setLocation(double x, double y);
}
