package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un objet du modèle : il le dessine dans les coordonnées du dessin (abscisse réelle, ordonnée réelle
 * changée de signe).
 *
 * @param <P> type de l'objet peint
 */
public interface Painter<P> {

    /**
     * Dessine l'objet.
     * @param g2d contexte graphique, dans les coordonnées du dessin
     * @param paintInfo information de dessin (zoom, sélection, zone visible...)
     */
    void paint(Graphics2D g2d, PaintInfo paintInfo);
}
