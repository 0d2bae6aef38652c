/*
 * Draws a background image placed by the background's origin and scaled by its X and Y factors,
 * but only while no stage is current and the background is enabled. An unselected background is
 * drawn at half opacity. A selected one is drawn fully opaque, with each of its four corners
 * marked by two concentric red dashed quarter arcs. The arcs keep a constant on-screen size
 * because every radius is divided by the zoom factor. An exception raised while painting stops
 * only this background's drawing.
 */
package evrilio.talren.gui.painter;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardBackground;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.MainFrame;
import evrilio.talren.gui.paint.AdaptiveStroke;

public class StandardBackgroundPainter extends HelpedPainter<StandardBackground, StandardBackground.StandardBackgroundPainterHelper> {

    public StandardBackgroundPainter(StandardBackground background) {
        super(background);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {

        // Backgrounds are shown only during geometry editing: once any stage is current, or when
        // the background is disabled, nothing is drawn.
        if (ProjectUtils.getProject().getCurrentStage() != null || !paintable.isEnabled()) {
            return;
        }

        try {
            boolean selected = paintInfo.getSelectedPaintable() == paintable;
            AffineTransform affineTransform = new AffineTransform();
            // Y is negated because model coordinates grow upward while Graphics2D grows downward;
            // translating before scaling keeps the origin itself unscaled. Example: origin (10, 5)
            // with scales 2 and 3 maps image pixel (1, 1) to (12, -2).
            affineTransform.translate(paintable.getOriginX(), -paintable.getOriginY());
            affineTransform.scale(paintable.getXScale(), paintable.getYScale());

            // The old composite is saved so the half-opacity setting is restored and does not
            // carry over to later drawing.
            Composite oldComposite = g2d.getComposite();
            if (!selected) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)0.5));
            }
            g2d.drawImage(painterHelper.getUsableImage(), affineTransform, MainFrame.getMainFrame());
            if (!selected) {
                g2d.setComposite(oldComposite);
            }

            if (selected) {
                double zoomFactor = paintInfo.getZoomFactor();
                // In model coordinates the upper-left corner comes from the helper's origin point.
                // The image extends right by width times X scale and down by height times Y scale,
                // which gives the other three corners.
                Point2D upperLeftCornerPoint = painterHelper.getOriginPoint();
                Point2D upperRightCornerPoint =
                    new Point2D.Double(paintable.getOriginX() + paintable.getImageWidth() * paintable.getXScale(), paintable
                        .getOriginY());
                Point2D lowerLeftCornerPoint =
                    new Point2D.Double(paintable.getOriginX(), paintable.getOriginY() - paintable.getImageHeight()
                        * paintable.getYScale());
                Point2D lowerRightCornerPoint =
                    new Point2D.Double(paintable.getOriginX() + paintable.getImageWidth() * paintable.getXScale(), paintable
                        .getOriginY() - paintable.getImageHeight() * paintable.getYScale());

                g2d.setColor(Color.RED);
                // Dashes of 50 separated by gaps of 2.4 make the arcs look almost solid.
                g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20,
                    new float[] { 50, 2.4f }, 0, true, paintInfo));
                // Each corner gets arcs of 7 and 11 screen pixels radius; dividing by zoomFactor
                // keeps that size, so at zoom 2 the inner arc's box is 7 model units wide. Start
                // angles of 90, 0, 180 and 270 (upper left, upper right, lower left, lower right)
                // make each 90-degree arc bulge away from the image, and arc type 0 is Arc2D.OPEN.
                g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX() - 7 / zoomFactor, -upperLeftCornerPoint.getY() - 7
                    / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, 90.0, 90.0, 0));
                g2d.draw(new Arc2D.Double(upperLeftCornerPoint.getX() - 11 / zoomFactor, -upperLeftCornerPoint.getY() - 11
                    / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, 90.0, 90.0, 0));

                g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX() - 7 / zoomFactor, -upperRightCornerPoint.getY() - 7
                    / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, 0.0, 90.0, 0));
                g2d.draw(new Arc2D.Double(upperRightCornerPoint.getX() - 11 / zoomFactor, -upperRightCornerPoint.getY() - 11
                    / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, 0.0, 90.0, 0));

                g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX() - 7 / zoomFactor, -lowerLeftCornerPoint.getY() - 7
                    / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, 180.0, 90.0, 0));
                g2d.draw(new Arc2D.Double(lowerLeftCornerPoint.getX() - 11 / zoomFactor, -lowerLeftCornerPoint.getY() - 11
                    / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, 180.0, 90.0, 0));

                g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX() - 7 / zoomFactor, -lowerRightCornerPoint.getY() - 7
                    / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, 270.0, 90.0, 0));
                g2d.draw(new Arc2D.Double(lowerRightCornerPoint.getX() - 11 / zoomFactor, -lowerRightCornerPoint.getY() - 11
                    / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, 270.0, 90.0, 0));

            }

        } catch (Exception e) {
            // Painting failures of the background are silently ignored
        }

    }

}
