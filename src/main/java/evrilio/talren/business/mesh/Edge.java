package evrilio.talren.business.mesh;

/**
 * Côté imposé au mailleur, entre deux nœuds (limite de couche de sol, écran étanche).
 */
public interface Edge {

    /** @return le premier nœud */
    Node getNode1();

    /** @return le second nœud */
    Node getNode2();
}
