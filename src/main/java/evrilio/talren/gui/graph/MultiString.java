package evrilio.talren.gui.graph;

/**
 * Suite ordonnée de chaînes, parcourue de la première à la dernière.
 */
public interface MultiString {

    /**
     * @return la première chaîne
     */
    String getFirst();

    /**
     * @param string une chaîne de la suite
     * @return la chaîne suivante, ou null si la chaîne est la dernière ou n'appartient pas à la suite
     */
    String getNextAfter(String string);
}
