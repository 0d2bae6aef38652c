package evrilio.talren.business.generic;

import evrilio.talren.business.Edge;

/**
 * Segment de la géométrie vu indépendamment de son origine : segment du projet ou segment produit pour le noyau de
 * calcul.
 * @param <P> le type de ses extrémités
 */
public interface GenericSegment<P extends GenericPoint> extends Edge<P> {
}
