/*
 * Draws a geometry point as a small dot and, optionally, its name, sizing every mark in screen
 * pixels by dividing by the zoom factor. The dot and the label are drawn only while no stage or no
 * situation is current and the drawing is not a thumbnail. The label also requires the project's
 * show-point-names option. It is offset ten screen pixels along an angle supplied by the painter
 * helper and is painted twice: first stroked in a glow color, then filled.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.StandardPoint;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.AnchorLocation;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;

public class StandardPointPainter extends HelpedPainter<StandardPoint, StandardPoint.StandardPointPainterHelper> {

    /**
     * Pale color stroked around the label glyphs so the name stands out from whatever lies beneath
     * it.
     */
    private static final Color GLOW_COLOR = new Color(255, 213, 98);

    public StandardPointPainter(StandardPoint point) {
        super(point);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // A point that reports it should not actually be painted is skipped in every mode,
        // including thumbnails.
        if (!paintable.shouldActuallyPaint()) {
            return;
        }

        boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();
        double zoomFactor = paintInfo.getZoomFactor();

        boolean selected = paintInfo.getSelectedPaintable() == paintable;

        if ((ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject().getCurrentStage()
            .getCurrentSituation() == null)
            && !thumbnailDrawing) {
            if (selected) {
                // When selected, the point is a dashed red ring 12 pixels across around a black
                // 7-pixel disc with a red 5-pixel core. When unselected, it is a black 5-pixel
                // disc with a blue 3-pixel core.
                g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20, new float[] { 3, 2.4f }, 0,
                    true, paintInfo));
                g2d.setPaint(Color.RED);
                // Y is negated to turn upward model coordinates into downward screen coordinates,
                // as in the other painters.
                g2d.draw(new Ellipse2D.Double(paintable.getX() - 6 / zoomFactor, -paintable.getY() - 6 / zoomFactor, 12 / zoomFactor,
                    12 / zoomFactor));
                g2d.setPaint(Color.BLACK);
                g2d.fill(new Ellipse2D.Double(paintable.getX() - 3.5 / zoomFactor, -paintable.getY() - 3.5 / zoomFactor,
                    7 / zoomFactor, 7 / zoomFactor));
                g2d.setPaint(Color.RED);
                g2d.fill(new Ellipse2D.Double(paintable.getX() - 2.5 / zoomFactor, -paintable.getY() - 2.5 / zoomFactor, 5
                    / zoomFactor, 5 / zoomFactor));
            } else {
                g2d.setPaint(Color.BLACK);
                g2d.fill(new Ellipse2D.Double(paintable.getX() - 2.5 / zoomFactor, -paintable.getY() - 2.5 / zoomFactor, 5
                    / zoomFactor, 5 / zoomFactor));
                g2d.setPaint(Color.BLUE);
                g2d.fill(new Ellipse2D.Double(paintable.getX() - 1.5 / zoomFactor, -paintable.getY() - 1.5 / zoomFactor, 3
                    / zoomFactor, 3 / zoomFactor));
            }
        }
        g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(6f));
        if ((ProjectUtils.getProject().getCurrentStage() == null || ProjectUtils.getProject().getCurrentStage()
            .getCurrentSituation() == null)
            && ProjectUtils.getProject().getShowPointNames() && !thumbnailDrawing) {
            // The label is centered at angle a from the point: x moves by 10*cos(a)/zoom and y by
            // -10*sin(a)/zoom because of the Y flip. For example, a = pi/2 at zoom 1 puts it 10
            // pixels straight above the point.
            NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(), paintable.getX() + 10
                * Math.cos(painterHelper.getCurrentBestAbsoluteAngle())
                / zoomFactor, -paintable.getY() - 10 * Math.sin(painterHelper.getCurrentBestAbsoluteAngle()) / zoomFactor,
                AnchorLocation.BOTH_AXES_CENTERED, g2d.getFont());
            // prepareGraphics2D and restoreGraphics2D bracket the stroke and the fill, so the two
            // calls must stay paired.
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3));
            // Stroking with width 3 before filling leaves a glow halo around the glyphs; the fill
            // must come last or the halo would cover the text.
            fontShape.draw(g2d);
            g2d.setPaint(selected ? Color.RED : Color.BLACK);
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
    }

}
