package evrilio.common;

import java.awt.GridBagConstraints;

/**
 * Contraintes de {@link java.awt.GridBagLayout} construites directement à partir d'une cellule
 * et de son étendue (une étendue nulle vaut {@link GridBagConstraints#REMAINDER}).
 */
public class SmartConstraints extends GridBagConstraints {

    private static final long serialVersionUID = 1L;

    /**
     * Crée les contraintes d'une zone de la grille.
     *
     * @param gridx colonne de la première cellule
     * @param gridy ligne de la première cellule
     * @param gridwidth nombre de colonnes couvertes
     * @param gridheight nombre de lignes couvertes
     */
    public SmartConstraints(int gridx, int gridy, int gridwidth, int gridheight) {
        // All fields not set here keep their GridBagConstraints defaults.
        this.gridx = gridx;
        this.gridy = gridy;
        // Spans are stored as given. REMAINDER is 0, so a span of 0 runs to the end of the row or
        // column.
        this.gridwidth = gridwidth;
        this.gridheight = gridheight;
    }
}
