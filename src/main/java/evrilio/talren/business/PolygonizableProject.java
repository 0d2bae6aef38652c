package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Projet dont la géométrie peut être découpée en polygones par {@link ProjectPolygonizer} : ses points, segments,
 * ses bornes et les polygones qu'il reçoit en retour.
 */
public interface PolygonizableProject {

    /** Renvoie la cote du fond du substratum (NaN sans point). */
    double getSubstratumBottomCotation();

    /** Renvoie l'abscisse minimale du modèle. */
    double getXMin();

    /** Renvoie l'abscisse maximale du modèle. */
    double getXMax();

    /** Renvoie une copie de la liste des points. */
    Sequence<Point> getPoints();

    /** Renvoie une copie de la liste des segments. */
    Sequence<Segment> getSegments();

    /** Renvoie une copie de la liste des polygones. */
    Sequence<? extends ReadOnlyPolygon> getPolygons();

    /** Renvoie le projet réel auquel appartiennent les points et segments fictifs créés. */
    Project getProjectInstance();

    /** Ajoute un polygone à la fin. */
    void addPolygon(Polygon polygon);

    /** Ajoute les polygones donnés à la fin. */
    void addPolygons(Sequence<Polygon> polygons);

    /** Retire le polygone donné. */
    void removePolygon(ReadOnlyPolygon polygon);

    /** Reporte un remplacement de polygones (après polygonisation) sur les couches affectées et les activations. */
    void synchronizePolygons(PolygonReplacementDescriptor polygonReplacementDescriptor);
}
