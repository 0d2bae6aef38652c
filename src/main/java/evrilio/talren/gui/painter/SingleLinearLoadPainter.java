/*
 * Draws one linear load on the model view: a line for its force Q from the application point, an
 * arrowhead at that point, an open circular arc with an arrowhead for its moment M, selection
 * brackets, a two-tone marker at the point, and optional name and XQ labels. The paint method
 * reads the current stage and situation from ProjectUtils.getProject() to decide whether the load
 * is hidden, greyed or drawn in XQ colour, and scales the force line against
 * LoadUtils.getMaximumAbsoluteQ(). Sizes given in screen pixels are divided by the zoom factor so
 * they look the same at any zoom.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

import evrilio.common.DoublePolygon;
import evrilio.common.GUIFactory;
import evrilio.talren.business.LoadUtils;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.SingleLinearLoad;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.business.result.XQValue;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

/**
 * SingleLinearLoad Painter class
 */
public class SingleLinearLoadPainter extends SingleLoadPainter<SingleLinearLoad> {
    
    public SingleLinearLoadPainter(SingleLinearLoad singleLinearLoad) {
        super(singleLinearLoad);
    }
    
    @Override
    public void paint(final Graphics2D g2d, final PaintInfo paintInfo) {
        final boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        final double zoomFactor = paintInfo.getZoomFactor();
        
        // Selection is by identity: only the very instance held by paintInfo counts as selected.
        final boolean selected = paintInfo.getSelectedPaintable() == paintable;
        
        final boolean enabled;
        // A load that the current stage disables is not drawn at all while a situation is current,
        // and is drawn in the disabled colour when the stage has no current situation; with no
        // current stage the load is drawn as enabled.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature())) {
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

        boolean xq = false;
        // XQ colour needs every link to hold: a current stage that enables the load, a current
        // situation whose calculation method is yield design, XQ calculation switched on, and this
        // load enabled for XQ. The null checks come first, so later calls in the chain are never
        // made on null.
        if (ProjectUtils.getProject().getCurrentStage() != null
                && ProjectUtils.getProject().getCurrentStage().isLoadEnabled(paintable.getSignature())
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod() != null
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getCalculationMethod().isYieldDesign()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isXQCalculationEnabled()
                && ProjectUtils.getProject().getCurrentStage().getCurrentSituation().isLoadEnabledForXQ(paintable.getSignature())) {
            xq = true;
        }
        
        // Largest absolute Q, used as the divisor that normalises this load's line length.
        final double maxAbsQ = LoadUtils.getMaximumAbsoluteQ();
        
        final AdaptiveStroke normalStroke;
        if (thumbnailDrawing) {
            normalStroke = new AdaptiveStroke(0.5f, paintInfo);
        } else {
            normalStroke = new AdaptiveStroke(selected ? 2.2f : 0.8f, paintInfo);
        }
        
        // Dashed overlay (9 on, 7 off) drawn over the line and the moment arc of a selected load.
        final AdaptiveStroke hyphenStroke = new AdaptiveStroke(2.2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{9.0f, 7.0f}, 0.0f, true, paintInfo);

        // Load values
        final double realQ = paintable.getQ();
        final double realM = paintable.getM();

        // Q, M point determinations
        final Point2D basePoint = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        // Y is negated to go from model coordinates, with y up, to screen coordinates, with y
        // down, which is also why the sine term is subtracted. The length is linearLoadPixelLength
        // / zoom * Q / maxAbsQ, so the load with the largest absolute Q gets the full pixel length
        // on screen, and a negative Q points the other way. Example: pixel length 60, zoom 2, Q =
        // -5, maxAbsQ = 10 and angle 0 give a tail 15 model units left of the base point.
        final Point2D tailPoint
            = new Point2D.Double(basePoint.getX()
                                 + ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor * realQ / maxAbsQ
                                 * Math.cos(paintable.getAngle() * Math.PI / 180.0),
                                 basePoint.getY()
                                 - ProjectUtils.getProject().getLinearLoadPixelLength() / zoomFactor * realQ / maxAbsQ
                                 * Math.sin(paintable.getAngle() * Math.PI / 180.0));

        // Draw Q force
        g2d.setStroke(normalStroke);
        // Colour priority for the unselected line: the disabled colour overrides XQ, and XQ
        // overrides the normal load colour.
        g2d.setColor(enabled ? (xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR) : SingleLoadPainter.DISABLED_LOAD_COLOR);
        final Line2D line = new Line2D.Double(basePoint, tailPoint);
        g2d.draw(line);
        // A selected load keeps its solid line underneath and gets the dashed selection colour on
        // top, so the load colour shows through the gaps.
        if (selected) {
            g2d.setStroke(hyphenStroke);
            g2d.setColor(enabled ? SingleLoadPainter.SELECTED_ENABLED_LOAD_COLOR : SingleLoadPainter.SELECTED_DISABLED_LOAD_COLOR);
            g2d.draw(line);
        }
        
        // Draw Q force arrow
        if (realQ != 0.0 && !thumbnailDrawing) {
            // The arrowhead's tip sits on the base point, and its two back corners lie 10 screen
            // pixels away at 25 degrees either side of the load angle. No arrow is drawn for Q =
            // 0, when the line has zero length, or in thumbnails.
            final DoublePolygon triangle = new DoublePolygon();
            triangle.addPoint(basePoint);

            double tempAngle = paintable.getAngle() - 25.0;
            // For negative Q the tail lies on the opposite side, so both corners are turned by 180
            // degrees and the head still opens toward the tail.
            if (realQ < 0.0) {
                tempAngle += 180.0;
            }
            triangle.addPoint(new Point2D.Double(basePoint.getX() + 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0),
                                                 basePoint.getY() - 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));

            tempAngle = paintable.getAngle() + 25.0;
            if (realQ < 0.0) {
                tempAngle += 180.0;
            }
            triangle.addPoint(new Point2D.Double(basePoint.getX() + 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0),
                                                 basePoint.getY() - 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));

            // Unlike the line, the filled head takes the selection colour outright when selected
            // instead of getting an overlay.
            g2d.setColor(selected ? (enabled ? SingleLoadPainter.SELECTED_ENABLED_LOAD_COLOR : SingleLoadPainter.SELECTED_DISABLED_LOAD_COLOR) : (enabled ? (xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR) : SingleLoadPainter.DISABLED_LOAD_COLOR));
            g2d.fill(triangle);
        }
        
        // Draw M moment
        if (realM != 0.0) {
            g2d.setStroke(normalStroke);
            g2d.setColor(enabled ? (xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR) : SingleLoadPainter.DISABLED_LOAD_COLOR);

            // Circle of radius 25 screen pixels around the base point; starting at angle - 140 and
            // sweeping 280 degrees leaves an 80-degree gap centred on angle + 180. Arc2D measures
            // degrees counterclockwise on screen, matching the y-flipped angle used for the force
            // line.
            final Arc2D arc = new Arc2D.Double(basePoint.getX() - 25.0 / zoomFactor, basePoint.getY() - 25.0 / zoomFactor, 50.0 / zoomFactor, 50.0 / zoomFactor, paintable.getAngle() - 140.0, 280.0, Arc2D.OPEN);
            g2d.draw(arc);
            if (selected) {
                g2d.setStroke(hyphenStroke);
                g2d.setColor(enabled ? SingleLoadPainter.SELECTED_ENABLED_LOAD_COLOR : SingleLoadPainter.SELECTED_DISABLED_LOAD_COLOR);
                g2d.draw(arc);
            }
            
            // Draw M moment arrow
            if (!thumbnailDrawing) {
                final DoublePolygon triangle = new DoublePolygon();
                // The tip is placed on the arc itself: subtracting the offset along angle - 40
                // lands on direction angle + 140, the arc's counterclockwise end, for positive M;
                // the else branch lands on angle - 140, the arc's start, for negative M. The other
                // two corners sit 10 pixels from the tip, 60 degrees apart.
                if (realM > 0.0) {
                    double tempAngle = paintable.getAngle() - 40.0;
                    final Point2D triangleBasePoint = new Point2D.Double(basePoint.getX() - 25.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() + 25.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0));
                    triangle.addPoint(triangleBasePoint);

                    tempAngle -= 70.0;
                    triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));

                    tempAngle -= 60.0;
                    triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));
                } else {
                    double tempAngle = paintable.getAngle() + 40.0;
                    final Point2D triangleBasePoint = new Point2D.Double(basePoint.getX() - 25.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), basePoint.getY() + 25.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0));
                    triangle.addPoint(triangleBasePoint);

                    tempAngle += 70.0;
                    triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));

                    tempAngle += 60.0;
                    triangle.addPoint(new Point2D.Double(triangleBasePoint.getX() - 10.0 / zoomFactor * Math.cos(tempAngle * Math.PI / 180.0), triangleBasePoint.getY() + 10.0 / zoomFactor * Math.sin(tempAngle * Math.PI / 180.0)));
                }
                g2d.setColor(selected ? (enabled ? SingleLoadPainter.SELECTED_ENABLED_LOAD_COLOR : SingleLoadPainter.SELECTED_DISABLED_LOAD_COLOR) : (enabled ? (xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR) : SingleLoadPainter.DISABLED_LOAD_COLOR));
                g2d.fill(triangle);
            }
        }
        
        // Selected effect
        if (selected) {
            // Selection brackets: two dashed concentric arcs behind the base point, centred on
            // angle + 180, and two around the tail, centred on the load angle; the long dashes
            // with short gaps (50 on, 2.4 off) make them look nearly solid.
            g2d.setColor(enabled ? SingleLoadPainter.SELECTED_ENABLED_LOAD_COLOR : SingleLoadPainter.SELECTED_DISABLED_LOAD_COLOR);

            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20.0f, new float[]{50.0f, 2.4f}, 0.0f, true, paintInfo));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 7.0 / zoomFactor, basePoint.getY() - 7.0 / zoomFactor, 14.0 / zoomFactor, 14.0 / zoomFactor, paintable.getAngle() + 60.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(basePoint.getX() - 11.0 / zoomFactor, basePoint.getY() - 11.0 / zoomFactor, 22.0 / zoomFactor, 22.0 / zoomFactor, paintable.getAngle() + 90.0, 180.0, Arc2D.OPEN));
            
            g2d.draw(new Arc2D.Double(tailPoint.getX() - 5.0 / zoomFactor, tailPoint.getY() - 5.0 / zoomFactor, 10.0 / zoomFactor, 10.0 / zoomFactor, paintable.getAngle() - 120.0, 240.0, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tailPoint.getX() - 9.0 / zoomFactor, tailPoint.getY() - 9.0 / zoomFactor, 18.0 / zoomFactor, 18.0 / zoomFactor, paintable.getAngle() - 90.0, 180.0, Arc2D.OPEN));
        }

        // Draw Q force base point
        double size = selected ? 3.5 : 2.5;
        // The marker is drawn after all lines so it sits on top: a black disc of radius 2.5 pixels
        // (3.5 when selected) covered by a green disc (red when selected) one pixel smaller,
        // leaving a one-pixel black ring.
        g2d.setColor(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY() - size / zoomFactor, size * 2.0 / zoomFactor, size * 2.0 / zoomFactor));
        size = selected ? 2.5 : 1.5;
        g2d.setColor(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(basePoint.getX() - size / zoomFactor, basePoint.getY() - size / zoomFactor, size * 2.0 / zoomFactor, size * 2.0 / zoomFactor));
        
        // Name plot
        if (ProjectUtils.getProject().getShowLoadNames() && !thumbnailDrawing) {
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));

            // Labels are skipped in thumbnails. The name is anchored 4 pixels below the midpoint
            // of the force line, TOP_LEFT_CENTERED when the load angle points right (cos > 0),
            // otherwise TOP_RIGHT_CENTERED.
            final NewAdaptiveFontShape fontShape
                = new NewAdaptiveFontShape(paintable.getName(),
                                           (basePoint.getX() + tailPoint.getX()) / 2.0,
                                           (basePoint.getY() + tailPoint.getY()) / 2.0 + 4.0 / zoomFactor,
                                           Math.cos(paintable.getAngle() * Math.PI / 180.0) > 0.0 ? NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED,
                                           g2d.getFont()
            );

            // The text is drawn between prepareGraphics2D, given the zoom factor, and
            // restoreGraphics2D; keep new text drawing inside that pair.
            fontShape.prepareGraphics2D(g2d, zoomFactor);

            // Outlining the glyphs with a 3-pixel stroke in GLOW_COLOR before filling them gives a
            // light halo that keeps the text readable over other drawing.
            g2d.setPaint(SingleLoadPainter.GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // The name is filled in the XQ or normal load colour even when the load itself is
            // drawn disabled.
            g2d.setPaint(xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR);
            fontShape.fill(g2d);

            fontShape.restoreGraphics2D(g2d);
        }

        // XQ plot
        if (xq && !thumbnailDrawing) {
            XQValue xqValue;
            try {
                // Takes any XQ result whose load has this load's signature. A null anywhere in the
                // chain from stage to result list raises a NullPointerException, which is caught
                // here so the label is left out.
                xqValue = ProjectUtils.getProject().getCurrentStage().getCurrentSituation().getStabilityResultManager().getXQValues().stream().filter(anXQValue -> anXQValue.getLoad() != null && anXQValue.getLoad().getSignature().equals(paintable.getSignature())).findAny().orElse(null);
            } catch (NullPointerException e) {
                xqValue = null;
            }

            // A missing result and a NaN value both suppress the XQ label.
            final double value = xqValue == null ? Double.NaN : xqValue.getXQ();
            if (!Double.isNaN(value)) {
                // The XQ label sits 16 pixels below the midpoint, 12 under the name label, uses
                // the same anchor rule, and formats the value with DECIMAL_FORMATTER_000.
                g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7f));

                // Foreground
                final NewAdaptiveFontShape fontShape
                    = new NewAdaptiveFontShape("XQ=" + GUIFactory.DECIMAL_FORMATTER_000.format(value),
                                               (basePoint.getX() + tailPoint.getX()) / 2.0,
                                               (basePoint.getY() + tailPoint.getY()) / 2.0 + 16.0 / zoomFactor,
                                               Math.cos(paintable.getAngle() * Math.PI / 180.0) > 0.0 ? NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED,
                                               g2d.getFont()
                );

                fontShape.prepareGraphics2D(g2d, zoomFactor);

                g2d.setPaint(SingleLoadPainter.GLOW_COLOR);
                g2d.setStroke(new BasicStroke(3f));
                fontShape.draw(g2d);
                // xq is always true inside this branch, so the text is filled with XQ_LOAD_COLOR.
                g2d.setPaint(xq ? SingleLoadPainter.XQ_LOAD_COLOR : SingleLoadPainter.ENABLED_LOAD_COLOR);
                fontShape.fill(g2d);

                fontShape.restoreGraphics2D(g2d);
            }
        }
    }
}
