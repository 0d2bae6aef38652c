package evrilio.talren.business.mesh;

/**
 * Double d'un nœud situé sur un écran étanche : les triangles d'un côté de l'écran utilisent le nœud initial, ceux de
 * l'autre côté son double, ce qui coupe l'écoulement à travers l'écran.
 */
public class DuplicatedNode extends Node {

    private final Node initialNode;

    /**
     * Crée le double du nœud donné.
     * @param initialNode le nœud dédoublé
     */
    public DuplicatedNode(Node initialNode) {
        // The node has the same coordinates as the initial node, yet is unequal to it, because
        // Node.equals also compares classes.
        super(initialNode.getX(), initialNode.getY());
        this.initialNode = initialNode;
    }

    /** @return le nœud dédoublé */
    public Node getInitialNode() {
        return initialNode;
    }
}
