package evrilio.talren.business.mesh;

/**
 * Nœud milieu d'un côté de triangle, ajouté pour les éléments à six nœuds du calcul d'écoulement.
 */
public class IntermediateNode extends Node {

    /**
     * Crée le nœud intermédiaire à l'emplacement du nœud donné.
     * @param node le nœud dont les coordonnées sont reprises
     */
    public IntermediateNode(Node node) {
        // Only the coordinates are copied. The result is unequal to a node of another class at the
        // same place.
        super(node.getX(), node.getY());
    }

    /**
     * Crée le nœud milieu de deux nœuds.
     * @param node1 le premier nœud
     * @param node2 le second nœud
     */
    IntermediateNode(Node node1, Node node2) {
        // For example, (0,0) and (2,4) give (1,2).
        super((node1.getX() + node2.getX()) / 2.0, (node1.getY() + node2.getY()) / 2.0);
    }
}
