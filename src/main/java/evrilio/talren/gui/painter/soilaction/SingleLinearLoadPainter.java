/*
 * Draws one linear load on the soil drawing. It shows a force line scaled by its Q against the
 * largest Q of all loads, an arrowhead for the force, and an open arc with its own arrowhead for
 * the moment M. It also draws selection brackets, a two-tone point marker and an optional name.
 * paint reads the zoom, thumbnail and selection state from PaintInfo and the current stage from
 * the project. It then draws in layers, so later shapes cover earlier ones. Colours come from
 * SingleLoadPainter.
 */
package evrilio.talren.gui.painter.soilaction;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.soilaction.LoadUtils;
import evrilio.talren.business.soilaction.SingleLinearLoad;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class SingleLinearLoadPainter extends SingleLoadPainter<SingleLinearLoad>
{

    public SingleLinearLoadPainter(SingleLinearLoad singleLinearLoad)
    {
        super(singleLinearLoad);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo)
    {
        // read from paintInfo
        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();
        // Selection is by identity, so only the very object held as the selected paintable counts.
        boolean selected = paintInfo.getSelectedPaintable() == paintable;
        boolean enabled;
        // With no current stage, the load is drawn enabled, and a stage that enables it also draws
        // it enabled. A stage that disables it greys it out, unless a situation is current, in
        // which case the method returns before drawing anything.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature()))
                enabled = true;
            else if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null)
                return;
            else
                enabled = false;
        }
        else
            enabled = true;

        // common definitions
        double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
        AdaptiveStroke normalStroke;
        if (thumbnailDrawing)
            normalStroke = new AdaptiveStroke(0.5f, paintInfo);
        else
            normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, paintInfo);
        // Dashes of 9 on and 7 off, laid over the solid line in the selection colour so that a
        // selected load shows a two-colour line.
        AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20,
                new float[]{9, 7}, 0, true, paintInfo); // hyphen stroke
        double realQ = paintable.getQ();
        double realM = paintable.getM();
        // Model Y grows upward and screen Y grows downward, so Y is negated here and sine terms
        // are subtracted so that angles still turn counterclockwise on screen.
        Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        // The length is loadPixelLength * Q / maxAbsQ, divided by zoomFactor like every fixed size
        // below so it stays constant on screen. The load with the largest |Q| gets the full
        // length. Example: loadPixelLength 60, Q -5 and maxAbsQ 10 give -30, so the tail lies 30
        // px opposite the angle. A Q of zero puts the tail on the base point.
        Point2D tailPoint = new Point2D.Double(
                basePoint.getX() + ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * realQ / maxAbsQ *
                        Math.cos(paintable.getAngle() * Math.PI / 180),
                basePoint.getY() - ProjectUtils.getProject().getLoadPixelLength() / zoomFactor * realQ / maxAbsQ *
                        Math.sin(paintable.getAngle() * Math.PI / 180));

        // draw load line (force)
        g2d.setStroke(normalStroke);
        g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
        Line2D line = new Line2D.Double(basePoint, tailPoint);
        g2d.draw(line);
        // paint hyphen line if the load is selected
        if (selected) {
            g2d.setStroke(hyphenStroke);
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.draw(line);
        }

        // draw triangle (force)
        if (realQ != 0 && !thumbnailDrawing) {
            DoublePolygon triangle = new DoublePolygon();
            triangle.addPoint(basePoint);
            double tempAngle = paintable.getAngle() - 25;
            if (realQ < 0)
                tempAngle += 180;
            triangle.addPoint(new Point2D.Double(basePoint.getX() + 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                    basePoint.getY() - 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
            tempAngle = paintable.getAngle() + 25;
            if (realQ < 0)
                tempAngle += 180;
            triangle.addPoint(new Point2D.Double(basePoint.getX() + 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                    basePoint.getY() - 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
            g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) :
                    (enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
            g2d.fill(triangle);
        }

        // draw arc (moment)
        if (realM != 0) {
            // arc
            g2d.setStroke(normalStroke);
            g2d.setColor(enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR);
            // The moment arc is a circle of radius 25 px around the base point, running from
            // angle-140° over 280°. This leaves an 80° gap centred on angle+180°.
            Arc2D arc = new Arc2D.Double(basePoint.getX() - 25 / zoomFactor, basePoint.getY() - 25 / zoomFactor,
                    50 / zoomFactor, 50 / zoomFactor, paintable.getAngle() - 140, 280,
                    Arc2D.OPEN);
            g2d.draw(arc);
            // paint hyphen arc if the load is selected
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
                g2d.draw(arc);
            }
            // triangle
            if (!thumbnailDrawing) {
                DoublePolygon triangle = new DoublePolygon();
                // The sign of M picks which end of the arc carries the arrowhead. For positive M
                // the tip is taken 25 px back along angle-40°, which is the arc end at angle+140°.
                // Its corners lie 10 px toward angle+70° and angle+10°, so with angle 0 the tip
                // sits at 140°.
                if (realM > 0) {
                    double tempAngle = paintable.getAngle() - 40;
                    Point2D triangleBasePoint = new Point2D.Double(
                            basePoint.getX() - 25 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            basePoint.getY() + 25 / zoomFactor * Math.sin(tempAngle * Math.PI / 180));
                    triangle.addPoint(triangleBasePoint);
                    tempAngle -= 70;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
                    tempAngle -= 60;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
                } else {
                    // Negative M mirrors this: the tip goes on the arc start at angle-140°, with
                    // corners toward angle-70° and angle-10°.
                    double tempAngle = paintable.getAngle() + 40;
                    Point2D triangleBasePoint = new Point2D.Double(
                            basePoint.getX() - 25 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            basePoint.getY() + 25 / zoomFactor * Math.sin(tempAngle * Math.PI / 180));
                    triangle.addPoint(triangleBasePoint);
                    tempAngle += 70;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
                    tempAngle += 60;
                    triangle.addPoint(new Point2D.Double(
                            triangleBasePoint.getX() - 10 / zoomFactor * Math.cos(tempAngle * Math.PI / 180),
                            triangleBasePoint.getY() + 10 / zoomFactor * Math.sin(tempAngle * Math.PI / 180)));
                }
                g2d.setColor(selected ? (enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR) :
                        (enabled ? ENABLED_LOAD_COLOR : DISABLED_LOAD_COLOR));
                g2d.fill(triangle);
            }
        }

        // if selected, draw hyphen arcs around the point of force, simulating a "leaf stretch"
        if (selected) {
            // Dashed brackets (50 px dashes, 2.4 px gaps) mark a selected load, even in
            // thumbnails. The two arcs around the base have their gaps centred on the angle, and
            // the two around the tail have gaps centred on angle+180°. For positive Q, both gaps
            // face the line.
            g2d.setColor(enabled ? SELECTED_ENABLED_LOAD_COLOR : SELECTED_DISABLED_LOAD_COLOR);
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20,
                    new float[]{50, 2.4f}, 0, true, paintInfo));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 7 / zoomFactor, basePoint.getY() - 7 / zoomFactor,
                    14 / zoomFactor, 14 / zoomFactor, paintable.getAngle() + 60, 240,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 11 / zoomFactor, basePoint.getY() - 11 / zoomFactor,
                    22 / zoomFactor, 22 / zoomFactor, paintable.getAngle() + 90, 180,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint.getX() - 5 / zoomFactor, tailPoint.getY() - 5 / zoomFactor,
                    10 / zoomFactor, 10 / zoomFactor, paintable.getAngle() - 120, 240,
                    Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint.getX() - 9 / zoomFactor, tailPoint.getY() - 9 / zoomFactor,
                    18 / zoomFactor, 18 / zoomFactor, paintable.getAngle() - 90, 180,
                    Arc2D.OPEN));
        }

        // draw two circles to improve the perception of point location
        double size1 = selected ? 3.5f : 2.5f;
        // The marker is drawn last so no line hides it. A black disc of radius 2.5 px (3.5 when
        // selected) sits under a green disc of radius 1.5 (red, 2.5 when selected), leaving a 1 px
        // black ring.
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(
                basePoint.getX() - size1 / zoomFactor, basePoint.getY() - size1 / zoomFactor,
                size1 * 2 / zoomFactor, size1 * 2 / zoomFactor));
        double size2 = selected ? 2.5f : 1.5f;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(
                basePoint.getX() - size2 / zoomFactor, basePoint.getY() - size2 / zoomFactor,
                size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));

        // draw load name
        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            // The name is centred on the line's midpoint, 4 px below it. It uses TOP_LEFT_CENTERED
            // when cos(angle) is positive and TOP_RIGHT_CENTERED otherwise.
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    (basePoint.getX() + tailPoint.getX()) / 2,
                    (basePoint.getY() + tailPoint.getY()) / 2 + 4/zoomFactor,
                    Math.cos(paintable.getAngle() * Math.PI / 180) > 0 ? AnchorLocation.TOP_LEFT_CENTERED :
                            AnchorLocation.TOP_RIGHT_CENTERED, g2d.getFont());
            // prepareGraphics2D and restoreGraphics2D must stay paired around the label. Between
            // them, the outline is stroked 3 wide in GLOW_COLOR as a halo, then filled in
            // ENABLED_LOAD_COLOR, even for disabled loads.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3.0f));
            fontShape.draw(g2d);
            g2d.setPaint(ENABLED_LOAD_COLOR);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
    }
}
