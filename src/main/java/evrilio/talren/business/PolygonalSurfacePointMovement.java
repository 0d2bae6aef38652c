package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.xml.XMLExportablePrototype;
import evrilio.talren.business.control.Controllable;

/**
 * interface des movements, i.e. des objets qui elles contiennent des informations à propos des endroits où les points
 * sont définis et le moyen/mouvement par lequel ils s'y retrouvent
 * 
 * @param <M> Le type de la classe Movement concrète qui hérite de cette classe pour permettre la recopie en typage fort.
 *            (Cf. cloneMovement)
 */
@SuppressWarnings("squid:S1609")
public interface PolygonalSurfacePointMovement<M extends PolygonalSurfacePointMovement> extends Controllable,
        XMLExportablePrototype {

    /**
     * retourne un clone du movement propre à ce point
     * 
     * @param pSurfacePoint le point sur lequel le nouveau movement se retrouve assigné
     * @return le movement propre au point en paramètre
     */
    M cloneMovement(PolygonalSurfacePoint pSurfacePoint);

    /**
     * retourne tous les emplacements concernés par le movement
     * 
     * @return un tableau de point 2D contenant tous les emplacements associés au movement
     */
    Point2D[] getAllLocations();

    /**
     * retourne le nombre d'emplacements possibles dans la liste
     * 
     * @return un entier représentant le nombre d'emplacements dans la liste
     */
    int getLocationCount();
}
