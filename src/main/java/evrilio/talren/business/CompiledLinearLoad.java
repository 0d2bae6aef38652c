package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.talren.business.generic.GenericLinearLoad;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Surcharge linéaire prête pour le calcul.
 */
public interface CompiledLinearLoad extends CompiledLoad, GenericLinearLoad {

    /**
     * Donne l'abscisse du point d'application.
     * @return l'abscisse du point d'application
     */
    double getPointX();

    /**
     * Donne l'ordonnée du point d'application.
     * @return l'ordonnée du point d'application
     */
    double getPointY();

    /**
     * Donne l'extrémité de la flèche dessinée, proportionnelle à q.
     * @param paintInfo les informations de dessin (zoom)
     * @return l'extrémité de la flèche
     */
    Point2D getTailPoint(PaintInfo paintInfo);
}
