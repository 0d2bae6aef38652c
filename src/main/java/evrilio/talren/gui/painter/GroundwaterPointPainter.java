/*
 * Marks a groundwater point as a blue disc of radius 2.5 pixels with a black ring, plus a red
 * circle when it is the selected paintable, using AbstractPainter's marker drawing.
 */
package evrilio.talren.gui.painter;

import java.awt.Color;
import java.awt.Graphics2D;

import evrilio.talren.business.GroundwaterPoint;
import evrilio.talren.business.paintinfo.PaintInfo;

/**
 * Peintre d'un point de la nappe.
 */
public class GroundwaterPointPainter extends AbstractPainter<GroundwaterPoint> {

    public GroundwaterPointPainter(GroundwaterPoint point) {
        super(point);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        paintMarker(g2d, paintable.getX(), paintable.getY(), 2.5, Color.BLUE, paintInfo);
    }
}
