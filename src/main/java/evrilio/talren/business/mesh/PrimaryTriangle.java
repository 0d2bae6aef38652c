package evrilio.talren.business.mesh;

/**
 * Triangle lu du mailleur, donné par ses trois sommets : ses milieux de côtés sont calculés.
 */
public class PrimaryTriangle extends Triangle {

    /**
     * Crée le triangle de ses trois sommets.
     * @param node1 le sommet 1
     * @param node2 le sommet 2
     * @param node3 le sommet 3
     */
    public PrimaryTriangle(Node node1, Node node2, Node node3) {
        // Midpoints are new nodes. The shared side of two neighbours still gives equal midpoints,
        // whichever direction it is traversed.
        super(node1, node2, node3, new IntermediateNode(node1, node2), new IntermediateNode(node2, node3),
                new IntermediateNode(node3, node1));
    }
}
