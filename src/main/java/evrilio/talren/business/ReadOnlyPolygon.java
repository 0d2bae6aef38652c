package evrilio.talren.business;

import evrilio.common.Nameable;
import evrilio.common.SecureArea;
import evrilio.common.Sequence;

/**
 * Polygone de la géométrie (zone de sol), vu en lecture seule : un contour de segments chaînés et
 * d'éventuels trous, eux aussi bordés de segments.
 */
public interface ReadOnlyPolygon extends Nameable, Paintable, Designable {

    /**
     * Donne les segments du contour extérieur, chaînés.
     * @return segments du contour
     */
    Sequence<Segment> getSegments();

    /**
     * Donne les contours des trous du polygone.
     * @return pour chaque trou, ses segments chaînés
     */
    Sequence<Sequence<Segment>> getInnerSegments();

    /**
     * Donne la surface couverte par le polygone (contour moins trous).
     * @return nouvelle aire, modifiable par l'appelant
     */
    SecureArea getPolygonArea();

    /**
     * Donne l'aire du polygone (contour moins trous).
     * @return aire en m²
     */
    double getSurface();

    /**
     * Indique si le polygone descend jusqu'au fond du substratum (il est bordé par le segment fictif du fond).
     * @return vrai pour un polygone du substratum
     */
    boolean isSubstratumPolygon();
}
