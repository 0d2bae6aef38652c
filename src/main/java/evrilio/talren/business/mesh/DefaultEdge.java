package evrilio.talren.business.mesh;

/**
 * Côté entre deux nœuds donnés.
 */
public class DefaultEdge implements Edge {

    private final Node node1;
    private final Node node2;

    /**
     * Crée le côté entre deux nœuds.
     * @param node1 le premier nœud
     * @param node2 le second nœud
     */
    public DefaultEdge(Node node1, Node node2) {
        // Nodes are stored as given, in the order passed, without copying or checking them.
        this.node1 = node1;
        this.node2 = node2;
    }

    @Override
    public Node getNode1() {
        return node1;
    }

    @Override
    public Node getNode2() {
        return node2;
    }
}
