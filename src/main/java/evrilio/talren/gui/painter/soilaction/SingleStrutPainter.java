/*
 * Draws one strut as a fixed two-unit line from its anchor point along its angle, with an
 * arrowhead at the anchor and a perpendicular bar at the far end, coloured by whether the current
 * stage enables it. When the strut is the selected paintable, bracket arcs wrap the anchor and
 * both bar ends, and a dashed overlay covers all four segments. The anchor point is then drawn as
 * a two-colour dot and the name is written at the line's midpoint unless names are hidden or a
 * thumbnail is drawn. Sizes divided by the zoom factor keep a fixed screen size at any zoom.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.Activable;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.soilaction.SingleStrut;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

/**
 * Responsible for painting a single strut.
 *
 */
public class SingleStrutPainter extends SingleReinforcementPainter<SingleStrut> {

    private static final Color ENABLED_STRUT_COLOR
            = Color.BLACK;
    private static final Color DISABLED_STRUT_COLOR
            = Activable.DISABLED_COLOR;

    public SingleStrutPainter(SingleStrut singleStrut) {
        super(singleStrut);
    }


    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        boolean enabled;
        // A missing current stage means enabled; when the stage does not enable this signature,
        // the strut is skipped while a situation is current and greyed otherwise.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().
                isReinforcementEnabled(paintable.getSignature())) {
                if (ProjectUtils.getProject().getCurrentStage().
                        getCurrentSituation() != null) {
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
        double zoomFactor = paintInfo.getZoomFactor();
        boolean selected = (paintInfo.getSelectedPaintable() == paintable);
        // preparation
        Point2D head = new Point2D.Double(paintable.getPointX(),
                - paintable.getPointY());
        // Unlike a strip, the tail lies along the angle direction at a fixed distance of 2.0,
        // whatever the strut's data; point (4, 1) at angle 0 gives head (4, -1) and tail (6, -1)
        // in screen coordinates.
        Point2D tail = new Point2D.Double(paintable.getPointX()
                + 2.0 * Math.cos(paintable.getAngle() / 180.0 * Math.PI),
                - paintable.getPointY()
                - 2.0 * Math.sin(paintable.getAngle() / 180.0 * Math.PI)
                );
        // draw main line
        g2d.setColor(enabled ? ENABLED_STRUT_COLOR
                : DISABLED_STRUT_COLOR);
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 1.8f, paintInfo));
        Line2D mainLine = new Line2D.Double(head, tail);
        g2d.draw(mainLine);
        // draw arrow
        double tempAngle = paintable.getAngle() + 20;
        // The two barbs leave the head at the angle plus and minus 20 degrees, length 0.6, so they
        // spread toward the tail and the tip points away from it; with the example above they end
        // near (4.56, -1.21) and (4.56, -0.79).
        Line2D arrowLine1 = new Line2D.Double(head,
                new Point2D.Double(head.getX()
                + 0.6 * Math.cos(tempAngle / 180.0 * Math.PI),
                head.getY() - 0.6 * Math.sin(tempAngle
                / 180.0 * Math.PI)));
        g2d.draw(arrowLine1);
        tempAngle = paintable.getAngle() - 20;
        Line2D arrowLine2 = new Line2D.Double(head,
                new Point2D.Double(head.getX()
                + 0.6 * Math.cos(tempAngle / 180.0 * Math.PI),
                head.getY() - 0.6 * Math.sin(tempAngle
                / 180.0 * Math.PI)));
        g2d.draw(arrowLine2);
        tempAngle = paintable.getAngle() + 90;
        // The tail bar is two units long, centred on the tail and perpendicular to the main line;
        // in the example it runs from (6, -2) to (6, 0).
        Point2D tailPoint1 = new Point2D.Double(tail.getX() + 1.0
                * Math.cos(tempAngle / 180.0 * Math.PI), tail.getY()
                - 1.0 * Math.sin(tempAngle / 180.0 * Math.PI));
        tempAngle = paintable.getAngle() - 90;
        Point2D tailPoint2 = new Point2D.Double(tail.getX() + 1.0
                * Math.cos(tempAngle / 180.0 * Math.PI), tail.getY()
                - 1.0 * Math.sin(tempAngle / 180.0 * Math.PI));
        // The bar gets its own stroke, 2.0 wide outside thumbnails, and this stroke stays set
        // while the name is prepared.
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 2.0f, paintInfo));
        Line2D tailLine = new Line2D.Double(tailPoint1, tailPoint2);
        g2d.draw(tailLine);
        // draw selected
        if (selected) {
            g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR
                    : SELECTED_DISABLED_REINFORCEMENT_COLOR);
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 20, new float[] {50f, 2.4f}, 0, true, paintInfo));
            // The head arcs span angle + 60 to angle + 300 and angle + 90 to angle + 270, both
            // centred on the side opposite the main line, so they wrap the arrow tip from outside.
            g2d.draw(new Arc2D.Double(head.getX() - 7 / zoomFactor,
                head.getY() - 7 / zoomFactor, 14 / zoomFactor, 14
                / zoomFactor, paintable.getAngle() - 300, 240,
                Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(head.getX() - 11 / zoomFactor,
                head.getY() - 11 / zoomFactor, 22 / zoomFactor, 22
                / zoomFactor, paintable.getAngle() + 90, 180,
                Arc2D.OPEN));
            // Each bar end gets a pair of arcs centred on that end's outward perpendicular (angle
            // + 90 for tailPoint1, angle + 270 for tailPoint2), radii 5 and 9 divided by the zoom
            // factor.
            g2d.draw(new Arc2D.Double(tailPoint1.getX() - 5 / zoomFactor,
                tailPoint1.getY() - 5 / zoomFactor, 10 / zoomFactor, 10
                / zoomFactor, paintable.getAngle() - 30, 240,
                Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint1.getX() - 9 / zoomFactor,
                tailPoint1.getY() - 9 / zoomFactor, 18 / zoomFactor, 18
                / zoomFactor, paintable.getAngle(), 180,
                Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint2.getX() - 5 / zoomFactor,
                tailPoint2.getY() - 5 / zoomFactor, 10 / zoomFactor, 10
                / zoomFactor, paintable.getAngle() + 150, 240,
                Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint2.getX() - 9 / zoomFactor,
                tailPoint2.getY() - 9 / zoomFactor, 18 / zoomFactor, 18
                / zoomFactor, paintable.getAngle() + 180, 180,
                Arc2D.OPEN));
            // The dashed overlay is 2.0 wide, matching the bar, and is drawn over the main line,
            // both barbs and the bar in the selection colour.
            g2d.setStroke(new AdaptiveStroke(2.0f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_BEVEL, 20, new float[] {9, 7}, 0, true, paintInfo));
            g2d.draw(mainLine);
            g2d.draw(arrowLine1);
            g2d.draw(arrowLine2);
            g2d.draw(tailLine);
        }
        // draw point
        {
            // The coloured disc is drawn over a black disc whose radius is one unit larger,
            // leaving a black ring; selection enlarges both radii by one and turns the centre red.
            double size = selected ? 3.5 : 2.5;
            g2d.setPaint(Color.BLACK);
            g2d.fill(new Ellipse2D.Double(head.getX() - size
                    / zoomFactor, head.getY() - size
                    / zoomFactor, size * 2 / zoomFactor,
                    size * 2 / zoomFactor));
            size = selected ? 2.5 : 1.5;
            g2d.setPaint(selected ? Color.RED : Color.GREEN);
            g2d.fill(new Ellipse2D.Double(head.getX() - size
                    / zoomFactor, head.getY() - size
                    / zoomFactor, size * 2 / zoomFactor,
                    size * 2 / zoomFactor));
        }
        // draw name
        if (ProjectUtils.getProject().getShowReinforcementNames()
                && !thumbnailDrawing) {
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
            // The label is anchored at the head–tail midpoint, 4 screen units lower, using the
            // top-left anchor when the angle's cosine is positive and top-right otherwise.
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                (head.getX() + tail.getX()) / 2 , (head.getY() + tail.getY()) / 2
                + 4 / zoomFactor, ((Math.cos(paintable.getAngle() * Math.PI / 180) > 0) ?
                AnchorLocation.TOP_LEFT_CENTERED : AnchorLocation.TOP_RIGHT_CENTERED),
                    g2d.getFont());
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // The text fill always uses the enabled strut colour, black, over the glow outline
            // drawn just before.
            g2d.setPaint(ENABLED_STRUT_COLOR);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
    }

}
