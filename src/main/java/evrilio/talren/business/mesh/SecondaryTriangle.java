package evrilio.talren.business.mesh;

/**
 * Triangle à six nœuds donnés, prêt pour le calcul d'écoulement (milieux partagés avec les triangles voisins, nœuds
 * dédoublés le long des écrans étanches).
 */
public class SecondaryTriangle extends Triangle {

    /**
     * Crée le triangle de ses six nœuds.
     * @param node1 le sommet 1
     * @param node2 le sommet 2
     * @param node3 le sommet 3
     * @param node4 le milieu du côté 1-2
     * @param node5 le milieu du côté 2-3
     * @param node6 le milieu du côté 3-1
     */
    public SecondaryTriangle(Node node1, Node node2, Node node3, Node node4, Node node5, Node node6) {
        // Argument order matters: the vertices come first, then the midpoints of sides 1-2, 2-3
        // and 3-1.
        super(node1, node2, node3, node4, node5, node6);
    }
}
