package evrilio.talren.gui.tablemodel;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Rendu des cellules de texte ou d'entiers des tableaux de mur, à la manière de Foxta : la valeur est écrite
 * telle quelle, alignée selon l'alignement donné.
 */
public class FoxtaRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    /**
     * @param alignment l'alignement horizontal ({@link javax.swing.SwingConstants#LEFT}, CENTER, RIGHT)
     */
    public FoxtaRenderer(int alignment) {
        setHorizontalAlignment(alignment);
    }
}
