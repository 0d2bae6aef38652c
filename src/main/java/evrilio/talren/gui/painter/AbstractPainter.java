package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Base des peintres : garde l'objet peint.
 *
 * @param <P> type de l'objet peint
 */
public abstract class AbstractPainter<P> implements Painter<P> {

    /** Objet peint. */
    protected final P paintable;

    protected AbstractPainter(P paintable) {
        this.paintable = paintable;
    }

    /**
     * Dessine un point : disque de la couleur donnée cerclé de noir, entouré de rouge s'il est sélectionné.
     * @param g2d contexte graphique, dans les coordonnées du dessin
     * @param x abscisse réelle
     * @param y ordonnée réelle
     * @param radius rayon en pixels
     * @param color couleur du disque
     * @param paintInfo information de dessin
     */
    protected void paintMarker(Graphics2D g2d, double x, double y, double radius, Color color, PaintInfo paintInfo) {
        double zoomFactor = paintInfo.getZoomFactor();
        // Selection is by identity, not by equals.
        if (paintInfo.getSelectedPaintable() == paintable) {
            g2d.setColor(Color.RED);
            g2d.setStroke(new AdaptiveStroke(1.5f, paintInfo));
            // Ordinates are negated for the drawing and pixel radii divided by the zoom. With
            // radius 2.5, the disc is 2.5 px, the black rim goes out to 3.5 px and the red ring to
            // 5.5 px.
            g2d.draw(new Ellipse2D.Double(x - (radius + 3) / zoomFactor, -y - (radius + 3) / zoomFactor,
                    2 * (radius + 3) / zoomFactor, 2 * (radius + 3) / zoomFactor));
        }
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(x - (radius + 1) / zoomFactor, -y - (radius + 1) / zoomFactor, 2 * (radius + 1) / zoomFactor,
                2 * (radius + 1) / zoomFactor));
        g2d.setColor(color);
        // The coloured disc is filled after the black one, leaving a 1 px black border.
        g2d.fill(new Ellipse2D.Double(x - radius / zoomFactor, -y - radius / zoomFactor, 2 * radius / zoomFactor, 2 * radius / zoomFactor));
    }
}
