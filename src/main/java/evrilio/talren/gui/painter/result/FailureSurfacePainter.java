package evrilio.talren.gui.painter.result;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.FailureSurface;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.painter.ExcentricPainter;

/**
 * Base des peintres de surfaces de rupture : la surface critique est tracée en rouge, la surface sélectionnée en bleu,
 * les autres en gris fin, sauf couleur imposée par l'information de dessin (surfaces colorées selon F).
 *
 * @param <S> type de surface
 */
abstract class FailureSurfacePainter<S extends FailureSurface> implements ExcentricPainter {

    private static final Color SELECTED_COLOR = new Color(0, 110, 255);

    protected final S failureSurface;
    private final boolean critical;

    FailureSurfacePainter(S failureSurface, boolean critical) {
        this.failureSurface = failureSurface;
        this.critical = critical;
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // The local flag hides the field: the surface is critical when forced at construction or
        // when it is the critical surface by identity.
        boolean critical = this.critical || failureSurface == paintInfo.getCriticalFailureSurface();
        boolean selected = failureSurface == paintInfo.getSelectedFailureSurface();
        Color color = paintInfo.getFailureSurfaceColor();
        // An imposed colour overrides red and blue, but the thicker stroke still marks critical or
        // selected surfaces. Critical wins over selected.
        g2d.setColor(color != null ? color : critical ? Color.RED : selected ? SELECTED_COLOR : Color.GRAY);
        g2d.setStroke(new AdaptiveStroke(critical || selected ? 2.5f : .6f, paintInfo));
        g2d.draw(getShape());
    }

    /** @return le tracé de la surface, dans les coordonnées du dessin (ordonnée changée de signe) */
    abstract Shape getShape();
}
