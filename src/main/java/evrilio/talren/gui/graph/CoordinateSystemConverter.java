package evrilio.talren.gui.graph;

import javafx.geometry.Point2D;

/**
 * Conversion d'un point du repère d'un graphique (valeurs) vers le repère de l'écran (pixels).
 */
@FunctionalInterface
public interface CoordinateSystemConverter {

    /**
     * @param x l'abscisse dans le repère du graphique
     * @param y l'ordonnée dans le repère du graphique
     * @return le point correspondant, en pixels
     */
    Point2D convert(double x, double y);
}
