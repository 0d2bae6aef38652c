package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.Sequence;

/**
 * Enveloppe d'un talus : ligne brisée continue, parcourue de l'abscisse minimale à l'abscisse maximale du projet,
 * faite d'arêtes chaînées par leurs sommets. Chaque arête est parcourue de son sommet d'entrée à son sommet de sortie.
 * @param <E> type des arêtes
 * @param <V> type des sommets
 */
public interface Envelope<E extends Edge<V>, V extends Vertex> {

    /**
     * Donne les arêtes de l'enveloppe, dans l'ordre du parcours.
     * @return arêtes
     */
    E[] getEnvelopeEdges();

    /**
     * Donne les sommets de l'enveloppe, dans l'ordre du parcours.
     * @return sommets, ou null si l'enveloppe n'est pas valide
     */
    Sequence<V> getEnvelopeVertices();

    /**
     * Donne le sommet par lequel le parcours entre dans une arête.
     * @param <F> type de l'arête
     * @param edge arête de l'enveloppe
     * @return sommet d'entrée, ou null si l'arête n'est pas dans l'enveloppe
     */
    <F extends Edge<? extends V>> V getInputtingVertexForEdge(F edge);

    /**
     * Donne le sommet par lequel le parcours entre dans une arête.
     * @param index rang de l'arête
     * @return sommet d'entrée, ou null si le rang est hors de l'enveloppe
     */
    V getInputtingVertexForEdgeAt(int index);

    /**
     * Donne le sommet par lequel le parcours sort d'une arête.
     * @param <F> type de l'arête
     * @param edge arête de l'enveloppe
     * @return sommet de sortie, ou null si l'arête n'est pas dans l'enveloppe
     */
    <F extends Edge<? extends V>> V getOutputtingVertexForEdge(F edge);

    /**
     * Donne le sommet par lequel le parcours sort d'une arête.
     * @param index rang de l'arête
     * @return sommet de sortie, ou null si le rang est hors de l'enveloppe
     */
    V getOutputtingVertexForEdgeAt(int index);

    /**
     * Donne la dernière arête du parcours qui passe par un point : sur un sommet partagé, celle qui y arrive.
     * @param point point de l'enveloppe
     * @return arête, ou null si le point n'est pas sur l'enveloppe
     */
    E getInputtingEdgeAtPoint(Point2D point);

    /**
     * Donne la première arête du parcours qui passe par un point : sur un sommet partagé, celle qui en part.
     * @param point point de l'enveloppe
     * @return arête, ou null si le point n'est pas sur l'enveloppe
     */
    E getOutputtingEdgeAtPoint(Point2D point);

    /**
     * Indique si un point est sur l'enveloppe.
     * @param point point à tester
     * @return vrai si le point est sur une arête de l'enveloppe
     */
    boolean isPointInEnvelope(Point2D point);

    /**
     * Donne l'abscisse curviligne d'un point de l'enveloppe, comptée depuis son début.
     * @param point point de l'enveloppe
     * @return longueur parcourue jusqu'au point, ou NaN si le point n'est pas sur l'enveloppe
     */
    double getAbsoluteLocationOfPointInEnvelope(Point2D point);

    /**
     * Donne le point de l'enveloppe situé à une abscisse curviligne.
     * @param absoluteLocation longueur parcourue depuis le début de l'enveloppe
     * @return point, ou null si l'abscisse curviligne est hors de l'enveloppe
     */
    Point2D getPointAtAbsoluteLocationInEnvelope(double absoluteLocation);

    /**
     * Donne les points où l'enveloppe passe à une abscisse, dans l'ordre du parcours.
     * @param abscissa abscisse
     * @return points (les deux extrémités d'une arête verticale à cette abscisse)
     */
    Point2D[] getAbscissaPoints(double abscissa);
}
