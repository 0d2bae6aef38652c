/*
 * Draws one nail as a thick line back from its head point, with selection brackets and a dashed
 * overlay, a two-tone marker at the head and an optional name label. It reads the current stage
 * from ProjectUtils.getProject() to hide, grey or fully draw the nail. Marker and bracket sizes
 * are screen pixels divided by the zoom factor, but the nail's length is in model units and so
 * grows with zoom.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.Tools;
import evrilio.talren.business.Activable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SingleNail;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

/**
 * SingleNail Painter class
 */
public class SingleNailPainter extends SingleReinforcementPainter<SingleNail> {
    
    /**
     * Colour of an enabled nail's line; a shade of it also fills the name label.
     */
    private static final Color ENABLED_NAIL_COLOR = new Color(47, 137, 254);
    private static final Color DISABLED_NAIL_COLOR = Activable.DISABLED_COLOR;
    
    public SingleNailPainter(SingleNail singleNail) {
        super(singleNail);
    }
    
    @Override
    public void paint(final Graphics2D g2d, final PaintInfo paintInfo) {
        final boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

        // Same visibility rule as for loads, keyed on reinforcement enabling: not drawn when the
        // current stage disables the nail and a situation is current, greyed when there is no
        // current situation.
        final boolean enabled;
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getSignature())) {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return;
                } else {
                    enabled = false;
                }
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }
        
        final double zoomFactor = paintInfo.getZoomFactor();
        final boolean selected = paintInfo.getSelectedPaintable() == paintable;
        
        // Head and Tail point determinations
        final Point2D head = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        // The tail lies getLength() back from the head, opposite the nail angle, with y negated
        // from model to screen. Example: head (2, 3), length 4 and angle 0 give screen head (2,
        // -3) and tail (-2, -3).
        final Point2D tail = new Point2D.Double(
                paintable.getPointX() - paintable.getLength() * Math.cos(paintable.getAngle() / 180.0 * Math.PI),
                -paintable.getPointY() + paintable.getLength() * Math.sin(paintable.getAngle() / 180.0 * Math.PI)
        );
        
        // Draw nail
        g2d.setColor(enabled ? SingleNailPainter.ENABLED_NAIL_COLOR : SingleNailPainter.DISABLED_NAIL_COLOR);
        // The stroke does not thicken for selection; the dashed overlay below shows it instead.
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 3.0f, paintInfo));
        
        final Line2D line = new Line2D.Double(head, tail);
        g2d.draw(line);
        
        if (selected) {
            g2d.setPaint(enabled ? SingleReinforcementPainter.SELECTED_ENABLED_REINFORCEMENT_COLOR : SingleReinforcementPainter.SELECTED_DISABLED_REINFORCEMENT_COLOR);

            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{50.0f, 2.4f}, 0.0f, true, paintInfo));
            
            // Head brackets are centred on the nail angle, on the side away from the tail, and
            // tail brackets are centred on angle + 180, beyond the tail.
            g2d.draw(new Arc2D.Double(head.getX() - 7.0 / zoomFactor, head.getY() - 7.0 / zoomFactor, 14.0 / zoomFactor, 14.0 / zoomFactor, paintable.getAngle() - 120.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(head.getX() - 11.0 / zoomFactor, head.getY() - 11.0 / zoomFactor, 22.0 / zoomFactor, 22.0 / zoomFactor, paintable.getAngle() - 90.0, 180.0, Arc2D.OPEN));
            
            g2d.draw(new Arc2D.Double(tail.getX() - 5.0 / zoomFactor, tail.getY() - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor, paintable.getAngle() + 60.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tail.getX() - 9.0 / zoomFactor, tail.getY() - 9.0 / zoomFactor, 18.0 / zoomFactor, 18.0 / zoomFactor, paintable.getAngle() + 90.0, 180.0, Arc2D.OPEN));
            
            // The dashed overlay comes last in the selection block so it lies on top of the solid
            // nail line.
            g2d.setStroke(new AdaptiveStroke(3.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{9.0f, 7.0f}, 0.0f, true, paintInfo));
            
            g2d.draw(line);
        }
        
        // Draw nail head point
        double size = selected ? 3.5 : 2.5;
        // Head marker: a black disc, then a green disc (red when selected) one pixel smaller in
        // radius, leaving a black ring.
        g2d.setPaint(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(head.getX() - size / zoomFactor, head.getY() - size / zoomFactor, size * 2.0 / zoomFactor, size * 2.0 / zoomFactor));
        size = selected ? 2.5 : 1.5;
        g2d.setPaint(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(head.getX() - size / zoomFactor, head.getY() - size / zoomFactor, size * 2.0 / zoomFactor, size * 2.0 / zoomFactor));
        
        // Name plot
        if (ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
            // Shown only outside thumbnails and when the project shows reinforcement names;
            // placement follows the midpoint and cosine anchor rule used for load names.
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));

            final NewAdaptiveFontShape fontShape
                = new NewAdaptiveFontShape(paintable.getName(),
                                           (head.getX() + tail.getX()) / 2.0,
                                           (head.getY() + tail.getY()) / 2.0 + 4.0 / zoomFactor,
                                           Math.cos(paintable.getAngle() * Math.PI / 180.0) > 0.0
                                           ? NewAnchorLocation.TOP_LEFT_CENTERED
                                           : NewAnchorLocation.TOP_RIGHT_CENTERED,
                                           g2d.getFont()
            );

            fontShape.prepareGraphics2D(g2d, zoomFactor);

            g2d.setPaint(SingleNailPainter.GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // The fill uses a shade of ENABLED_NAIL_COLOR from Tools.darkenOrLightenColor with
            // -0.2, even for a disabled nail.
            g2d.setPaint(Tools.darkenOrLightenColor(SingleNailPainter.ENABLED_NAIL_COLOR, -0.2f));
            fontShape.fill(g2d);

            fontShape.restoreGraphics2D(g2d);
        }
    }
    
}
