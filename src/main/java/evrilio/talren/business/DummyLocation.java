package evrilio.talren.business;

import evrilio.common.Tools;
import evrilio.common.xml.XMLExportableEnum;

/**
 * Place d'un point ou d'un segment fictif, ajouté par la polygonation pour fermer la géométrie :
 * sur la verticale de l'abscisse minimale, sur celle de l'abscisse maximale, ou au fond du substratum.
 */
public enum DummyLocation implements XMLExportableEnum<DummyLocation> {

    /** Sur la verticale de l'abscisse minimale du projet. */
    X_MIN,

    /** Sur la verticale de l'abscisse maximale du projet. */
    X_MAX,

    /** Au fond du substratum, entre les deux verticales. */
    BOTTOM;

    /**
     * Donne la place fictive d'un point : sur une verticale limite s'il y est (à 0,001 près), au fond sinon.
     * @param point point à situer
     * @param project projet donnant les abscisses limites
     * @return place du point
     */
    public static DummyLocation getDummyLocation(Vertex point, PolygonizableProject project) {
        // The tolerance is an absolute 0.001. X_MIN is tested first, so it wins if both limits lie
        // within 0.001 of the point.
        if (Tools.areApproximatelyEqual(point.getX(), project.getXMin(), 0.001)) {
            return X_MIN;
        }
        if (Tools.areApproximatelyEqual(point.getX(), project.getXMax(), 0.001)) {
            return X_MAX;
        }
        // Every other point is BOTTOM, whatever its ordinate.
        return BOTTOM;
    }
}
