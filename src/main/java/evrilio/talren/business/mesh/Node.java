package evrilio.talren.business.mesh;

/**
 * Nœud du maillage du sol servant au calcul d'écoulement. Deux nœuds sont égaux s'ils sont de même sorte et au même
 * endroit : un nœud dédoublé le long d'un écran étanche reste distinct de son nœud initial.
 */
public abstract class Node {

    private final double x;
    private final double y;

    /**
     * Crée le nœud aux coordonnées données.
     * @param x l'abscisse
     * @param y l'ordonnée
     */
    protected Node(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** @return l'abscisse */
    public double getX() {
        return x;
    }

    /** @return l'ordonnée */
    public double getY() {
        return y;
    }

    /**
     * Retourne la distance à un autre nœud.
     * @param node l'autre nœud
     * @return la distance
     */
    public double distance(Node node) {
        return Math.hypot(x - node.x, y - node.y);
    }

    @Override
    public boolean equals(Object object) {
        // The class must match exactly, so main, intermediate and duplicated nodes at the same
        // place stay distinct.
        if (object == null || object.getClass() != getClass()) {
            return false;
        }
        Node node = (Node) object;
        // The comparison is exact, with no tolerance. Nodes are equal only if their coordinates
        // come out identical.
        return x == node.x && y == node.y;
    }

    @Override
    public int hashCode() {
        // The class is not hashed, so nodes of different kinds at the same place share a bucket
        // but stay unequal.
        return 31 * Double.hashCode(x) + Double.hashCode(y);
    }
}
