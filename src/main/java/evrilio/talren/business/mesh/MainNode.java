package evrilio.talren.business.mesh;

/**
 * Nœud sommet d'un triangle du maillage (issu de la géométrie ou du mailleur).
 */
public class MainNode extends Node {

    /**
     * Crée le nœud aux coordonnées données.
     * @param x l'abscisse
     * @param y l'ordonnée
     */
    public MainNode(double x, double y) {
        // Equal only to another MainNode at exactly the same coordinates.
        super(x, y);
    }
}
