/*
 * Draws a geometry segment with a stroke sized in pixels: brown and 2 pixels wide when it is an
 * edge of the slope envelope, black and 1 pixel otherwise, then a red dashed overlay when it is
 * selected.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.util.Arrays;

import evrilio.talren.business.Segment;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Peintre d'un segment de la géométrie ; les segments de l'enveloppe du talus sont appuyés.
 */
public class SegmentPainter extends AbstractPainter<Segment> {

    private static final Color ENVELOPE_COLOR = new Color(110, 60, 10);

    public SegmentPainter(Segment segment) {
        super(segment);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // Membership is tested with equals over the envelope's edge array, a linear search for
        // each segment; without an envelope, no segment is emphasized.
        boolean envelope = paintInfo.getEnvelope() != null && Arrays.asList(paintInfo.getEnvelope().getEnvelopeEdges()).contains(paintable);
        Line2D line = new Line2D.Double(paintable.getPoint1().getX(), -paintable.getPoint1().getY(), paintable.getPoint2().getX(),
                -paintable.getPoint2().getY());
        g2d.setColor(envelope ? ENVELOPE_COLOR : Color.BLACK);
        // Thumbnails get a half-pixel line whatever the envelope status, although the envelope
        // color still applies.
        g2d.setStroke(new AdaptiveStroke(paintInfo.isThumbnailDrawing() ? .5f : envelope ? 2f : 1f, paintInfo));
        g2d.draw(line);
        if (paintInfo.getSelectedPaintable() == paintable) {
            g2d.setColor(Color.RED);
            g2d.setStroke(new AdaptiveStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[] { 9f, 7f }, 0f, true,
                    paintInfo));
            g2d.draw(line);
        }
    }
}
