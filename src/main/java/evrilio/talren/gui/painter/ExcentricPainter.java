package evrilio.talren.gui.painter;

import java.awt.Graphics2D;

import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un objet qui n'est pas sélectionnable dans le dessin (résultats, surfaces de rupture).
 */
public interface ExcentricPainter {

    /**
     * Dessine l'objet.
     * @param g2d contexte graphique, dans les coordonnées du dessin
     * @param paintInfo information de dessin
     */
    void paint(Graphics2D g2d, PaintInfo paintInfo);
}
