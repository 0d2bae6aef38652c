/*
 * Marks a groundwater bottom point as a dark blue disc of radius 2 pixels, smaller than the
 * 2.5-pixel groundwater point markers, ringed in black and circled in red when selected.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;

import evrilio.talren.business.GroundwaterBottomPoint;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un point du fond de la nappe.
 */
public class GroundwaterBottomPointPainter extends AbstractPainter<GroundwaterBottomPoint> {

    public GroundwaterBottomPointPainter(GroundwaterBottomPoint point) {
        super(point);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        paintMarker(g2d, paintable.getX(), paintable.getY(), 2, new Color(0, 0, 120), paintInfo);
    }
}
