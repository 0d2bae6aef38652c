package evrilio.talren.business.mesh;

import java.awt.geom.Point2D;

/**
 * Triangle à six nœuds du maillage : les sommets 1, 2, 3 et les milieux 4 (côté 1-2), 5 (côté 2-3) et 6 (côté 3-1).
 * Les côtés sont codés 0 (1-2), 1 (2-3) et 2 (3-1).
 */
public abstract class Triangle {

    private final Node[] nodes;

    /**
     * Crée le triangle de ses six nœuds.
     * @param nodes les sommets 1, 2, 3 puis les milieux 4, 5, 6
     */
    protected Triangle(Node... nodes) {
        // The array is kept as passed. The getters assume exactly six nodes, which PrimaryTriangle
        // and SecondaryTriangle always supply.
        this.nodes = nodes;
    }

    /** @return le sommet 1 */
    public Node getNode1() {
        return nodes[0];
    }

    /** @return le sommet 2 */
    public Node getNode2() {
        return nodes[1];
    }

    /** @return le sommet 3 */
    public Node getNode3() {
        return nodes[2];
    }

    /** @return le milieu du côté 1-2 */
    public Node getNode4() {
        return nodes[3];
    }

    /** @return le milieu du côté 2-3 */
    public Node getNode5() {
        return nodes[4];
    }

    /** @return le milieu du côté 3-1 */
    public Node getNode6() {
        return nodes[5];
    }

    /**
     * Retourne le centre de gravité du triangle.
     * @return le centre de gravité des trois sommets
     */
    public Point2D getCentroid() {
        // Only the three vertices count, so the midpoints do not shift the centroid.
        return new Point2D.Double((nodes[0].getX() + nodes[1].getX() + nodes[2].getX()) / 3.0,
                (nodes[0].getY() + nodes[1].getY() + nodes[2].getY()) / 3.0);
    }

    /**
     * Retourne le code du côté joignant deux sommets, dans un sens ou dans l'autre.
     * @param node1 un sommet
     * @param node2 un autre sommet
     * @return 0 (côté 1-2), 1 (côté 2-3), 2 (côté 3-1), ou -1 si les nœuds ne forment pas un côté du triangle
     */
    public int getEdgeCode(Node node1, Node node2) {
        // Only vertices are tested. For code 2 the index wraps around, pairing node 3 with node 1.
        for (int code = 0; code < 3; code++) {
            Node start = nodes[code];
            Node end = nodes[(code + 1) % 3];
            // equals is used, so a duplicated node never matches its initial node, and coordinates
            // must match exactly.
            if ((start.equals(node1) && end.equals(node2)) || (start.equals(node2) && end.equals(node1))) {
                return code;
            }
        }
        return -1;
    }
}
