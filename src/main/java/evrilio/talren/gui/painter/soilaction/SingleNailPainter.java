/*
 * Draws one nail as a thick line from its head point back along its angle for its full length. It
 * adds selection brackets, a two-tone head marker and an optional name label. paint reads the
 * zoom, thumbnail and selection state from PaintInfo and the current stage from the project, then
 * draws in layers so later shapes cover earlier ones. Unlike the load sizes, the nail length is in
 * model units, so it scales with the zoom.
 */
package evrilio.talren.gui.painter.soilaction;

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
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.soilaction.SingleNail;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class SingleNailPainter extends SingleReinforcementPainter<SingleNail>
{

    private static final Color ENABLED_NAIL_COLOR = new Color(47, 137, 254);
    private static final Color DISABLED_NAIL_COLOR = Activable.DISABLED_COLOR;

    public SingleNailPainter(SingleNail singleNail)
    {
        super(singleNail);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo)
    {
        // read from paintInfo
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        boolean enabled;
        // The stage rule matches the one for loads, but is keyed on reinforcement enablement. With
        // no stage or an enabling stage, the nail is drawn normally. A disabling stage greys it
        // out, and a disabling stage with a current situation draws nothing.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getSignature()))
                enabled = true;
            else if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null)
                return;
            else
                enabled = false;
        }
        else
            enabled = true;

        double zoomFactor = paintInfo.getZoomFactor();
        boolean selected =  paintInfo.getSelectedPaintable() == paintable;
        // Y is negated for the screen, and the tail is taken backwards from the head along the
        // angle. For example, with angle 0 and length 4, a head at model (10, 2) gives a tail at
        // (6, -2) in drawing coordinates.
        Point2D head = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        Point2D tail = new Point2D.Double(
                paintable.getPointX() - paintable.getLength() * Math.cos(paintable.getAngle() / 180 * Math.PI),
                -paintable.getPointY() + paintable.getLength() * Math.sin(paintable.getAngle() / 180 * Math.PI));

        // draw center line
        g2d.setColor(enabled ? ENABLED_NAIL_COLOR : DISABLED_NAIL_COLOR);
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? 0.5f : 3f, paintInfo));
        Line2D line = new Line2D.Double(head, tail);
        g2d.draw(line);
        // if selected, paint it twice
        if (selected) {
            // The selection colour set here also serves the dashed redraw of the line below.
            g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
            // draw hyphen arcs around the tip and the tail of the nail element
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20,
                    new float[]{50, 2.4f}, 0, true, paintInfo));
            // The brackets use long 50 px dashes with 2.4 px gaps and are drawn even in
            // thumbnails. The head arcs have gaps centred on angle+180°, toward the tail, and the
            // tail arcs have gaps centred on the angle, toward the head, so no bracket crosses the
            // nail.
            g2d.draw(new Arc2D.Double(head.getX() - 7 / zoomFactor, head.getY() - 7 / zoomFactor,
                    14 / zoomFactor, 14 / zoomFactor, paintable.getAngle() - 120, 240,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(head.getX() - 11 / zoomFactor, head.getY() - 11 / zoomFactor,
                    22 / zoomFactor, 22 / zoomFactor, paintable.getAngle() - 90, 180,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tail.getX() - 5 / zoomFactor, tail.getY() - 5 / zoomFactor,
                    10 / zoomFactor, 10 / zoomFactor, paintable.getAngle() + 60, 240,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tail.getX() - 9 / zoomFactor, tail.getY() - 9 / zoomFactor,
                    18 / zoomFactor, 18 / zoomFactor, paintable.getAngle() + 90, 180,
                    Arc2D.OPEN));
            // draw center line (again, because the previous figures have to be below it)
            g2d.setStroke(new AdaptiveStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20,
                    new float[]{9, 7}, 0, true, paintInfo));
            // The line is drawn last with 9-on, 7-off dashes at width 3, over both the brackets
            // and the solid line.
            g2d.draw(line);
        }

        // draw two circles to improve the perception of point location
        double size = selected ? 3.5f : 2.5f;
        // The marker is a black disc of radius 2.5 px (3.5 when selected) under a green disc of
        // radius 1.5 (red, 2.5 when selected), leaving a 1 px ring. The size variable is reused
        // for the inner disc.
        g2d.setPaint(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(
                head.getX() - size / zoomFactor, head.getY() - size / zoomFactor,
                size * 2 / zoomFactor, size * 2 / zoomFactor));
        size = selected ? 2.5f : 1.5f;
        g2d.setPaint(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(
                head.getX() - size / zoomFactor, head.getY() - size / zoomFactor,
                size * 2 / zoomFactor, size * 2 / zoomFactor));

        // draw nail name
        if (ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
            // The label sits at the nail's midpoint, 4 px lower, anchored by the sign of
            // cos(angle). It is filled with ENABLED_NAIL_COLOR passed through
            // Tools.darkenOrLightenColor with -0.2, even for disabled nails.
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    (head.getX() + tail.getX()) / 2, (head.getY() + tail.getY()) / 2
                    + 4/zoomFactor, Math.cos(paintable.getAngle() * Math.PI / 180) > 0 ?
                    AnchorLocation.TOP_LEFT_CENTERED : AnchorLocation.TOP_RIGHT_CENTERED,
                    g2d.getFont());
            // prepareGraphics2D and restoreGraphics2D must stay paired. Between them, the glow
            // outline is stroked before the fill so the fill stays on top.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3.0f));
            fontShape.draw(g2d);
            g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_NAIL_COLOR, -0.2f));
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
    }
}
