package evrilio.talren.business;

import evrilio.common.GraphicalBounds;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.selectionbounds.SelectionBounds;

/**
 * Objets dessinés dans le panneau graphique et sélectionnables à la souris.
 */
public interface Paintable {

    /**
     * Donne l'emprise dessinée de l'objet, en coordonnées réelles.
     * @param paintInfo informations de dessin (peut être null)
     * @return emprise de l'objet
     */
    GraphicalBounds getGraphicalBounds(PaintInfo paintInfo);

    /**
     * Donne la zone où un clic sélectionne l'objet.
     * @param paintInfo informations de dessin
     * @return zone de sélection
     */
    SelectionBounds getSelectionBounds(PaintInfo paintInfo);

    /**
     * Donne le nom affiché de l'objet dessiné.
     * @return nom affiché
     */
    String getPaintName();
}
