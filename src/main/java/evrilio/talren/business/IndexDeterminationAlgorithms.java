package evrilio.talren.business;

import evrilio.common.Sequence;

/**
 * Règles donnant le rang d'insertion d'un nouveau sommet dans une liste ordonnée de sommets.
 */
public enum IndexDeterminationAlgorithms {

    /** Rang qui garde la liste triée par abscisses croissantes (le sommet suit ceux de même abscisse). */
    ABSCISSA_ORDER_ALGORITHM;

    /**
     * Détermine le rang d'insertion d'un sommet.
     *
     * @param vertex le sommet à insérer
     * @param vertices les sommets déjà présents, triés selon la règle
     * @return le rang où insérer le sommet, entre 0 et le nombre de sommets
     */
    public int determinateIndex(Vertex vertex, Sequence<? extends Vertex> vertices) {
        int index = 0;
        // Using <= puts a vertex after those with the same abscissa. An empty sequence gives 0.
        // For example, abscissas 1, 3, 3, 5 and x = 3 give rank 3.
        while (index < vertices.size() && vertices.get(index).getX() <= vertex.getX()) {
            index++;
        }
        return index;
    }
}
