package evrilio.talren.gui.graph;

/**
 * Exigences de mise en page d'un graphique dans sa cellule.
 */
public interface LayoutRequirements {

    /**
     * @return le poids de la largeur du graphique par rapport à ses voisins
     */
    double getWidthWeight();

    /**
     * @return vrai si le graphique doit être carré
     */
    boolean isSquare();
}
