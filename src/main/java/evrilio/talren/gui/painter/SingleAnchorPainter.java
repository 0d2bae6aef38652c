/*
 * Draws one anchor in model coordinates, negating Y so that positive model Y points up on screen.
 * From the head point, the anchor runs against its angle: first an ungrouted segment to a middle
 * point, then a grouted segment to the tail. The project's current stage decides whether the
 * anchor is drawn normally, drawn in the disabled colour, or skipped. A selected anchor gets
 * dashed overlays and arcs at both ends, and the name label is left out of thumbnails.
 * Screen-pixel sizes are divided by the zoom factor, so markers and arcs stay the same size at
 * every zoom.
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
import evrilio.talren.business.SingleAnchor;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

/**
 * The painter for a SingleAnchor.
 */
public class SingleAnchorPainter extends SingleReinforcementPainter<SingleAnchor> {

    /**
     * Colour of the ungrouted segment; its disabled variant is Activable.DISABLED_COLOR, the same
     * colour the grouted segment uses when disabled.
     */
    private static final Color ENABLED_DARK_GREEN = Color.GREEN.darker();
    private static final Color DISABLED_DARK_GREEN = Activable.DISABLED_COLOR;
    /**
     * Colour of the grouted segment when the anchor is enabled.
     */
    private static final Color ENABLED_DARK_VIOLET = new Color(146, 40, 178);
    private static final Color DISABLED_DARK_VIOLET = Activable.DISABLED_COLOR;

    public SingleAnchorPainter(SingleAnchor singleAnchor) {
        super(singleAnchor);
    }

    @Override
    public void paint(Graphics2D g2d, final PaintInfo paintInfo) {

        final boolean thumbnailDrawing = paintInfo.isThumbnailDrawing();

        // Si une phase est active, dessiner ou non, plus ou moins transparent:
        final boolean enabled;
        // Three outcomes: no current stage, or the anchor is enabled in it, gives a normal
        // drawing; disabled in a stage that has a current situation skips drawing entirely;
        // disabled in a stage with no current situation draws in the disabled colours.
        if (ProjectUtils.getProject().getCurrentStage() != null) {
            if (!ProjectUtils.getProject().getCurrentStage().isReinforcementEnabled(paintable.getSignature())) {
                if (ProjectUtils.getProject().getCurrentStage().getCurrentSituation() != null) {
                    return; // Ne pas dessiner (situation actuelle active donc soutènement pas activé dans situation ET pas dans phase égal transparent donc pas dessiné)
                } else {
                    enabled = false; // Dessiner transparent (situation actuelle non active donc situation peut-être transparente si soutènement pas activé dans la phase)
                }
            } else {
                enabled = true;
            }
        } else {
            enabled = true;
        }

        final double zoomFactor = paintInfo.getZoomFactor();
        final boolean selected = (paintInfo.getSelectedPaintable() == paintable);

        final Point2D head = new Point2D.Double(paintable.getPointX(), -paintable.getPointY());
        // The angle is in degrees, and the offset is subtracted in model terms. For example, angle
        // 30 and ungrouted length 2 put the middle at model (x - 1.732, y - 1), down-left of the
        // head.
        final Point2D middle = new Point2D.Double(
                paintable.getPointX() - paintable.getUngroutedLength() * Math.cos(paintable.getAngle() / 180.0 * Math.PI),
                -paintable.getPointY() + paintable.getUngroutedLength() * Math.sin(paintable.getAngle() / 180.0 * Math.PI));
        // The tail continues from the middle in the same direction by the grouted length, so head,
        // middle and tail are collinear.
        final Point2D tail = new Point2D.Double(
                middle.getX() - paintable.getGroutedLength() * Math.cos(paintable.getAngle() / 180.0 * Math.PI),
                middle.getY() + paintable.getGroutedLength() * Math.sin(paintable.getAngle() / 180.0 * Math.PI));

        // Dessiner la partie non injectée:
        g2d.setColor(enabled ? ENABLED_DARK_GREEN : DISABLED_DARK_GREEN);
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? .5f : 1f, paintInfo));
        final Line2D headToMiddleLine = new Line2D.Double(head, middle);
        g2d.draw(headToMiddleLine);

        // Dessiner la partie injectée:
        g2d.setColor(enabled ? ENABLED_DARK_VIOLET : DISABLED_DARK_VIOLET);
        g2d.setStroke(new AdaptiveStroke(thumbnailDrawing ? .5f : 3f, paintInfo));
        final Line2D middleToTailLine = new Line2D.Double(middle, tail);
        g2d.draw(middleToTailLine);

        // The overlays use the normal 1 and 3 widths even for thumbnails, because only the body
        // strokes switch to 0.5.
        if (selected) {
            g2d.setPaint(enabled ? SELECTED_ENABLED_REINFORCEMENT_COLOR : SELECTED_DISABLED_REINFORCEMENT_COLOR);
            g2d.setStroke(new AdaptiveStroke(1.8f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{50f, 2.4f}, 0f, true, paintInfo));
            // The head arcs are centred on the anchor's angle, which points away from the body, so
            // a 120° gap (for the 240° arc) is left where the segment leaves the head. Radii of
            // 7/zoom and 11/zoom stay 7 and 11 pixels on screen.
            g2d.draw(new Arc2D.Double(head.getX() - 7 / zoomFactor, head.getY() - 7 / zoomFactor, 14 / zoomFactor, 14 / zoomFactor, paintable.getAngle() - 120, 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(head.getX() - 11 / zoomFactor, head.getY() - 11 / zoomFactor, 22 / zoomFactor, 22 / zoomFactor, paintable.getAngle() - 90, 180, Arc2D.OPEN));
            // The tail arcs start at angle + 60, which centres them on angle + 180, past the tail
            // in the direction the anchor continues.
            g2d.draw(new Arc2D.Double(tail.getX() - 5 / zoomFactor, tail.getY() - 5 / zoomFactor, 10 / zoomFactor, 10 / zoomFactor, paintable.getAngle() + 60, 240, Arc2D.OPEN));
            g2d.draw(new Arc2D.Double(tail.getX() - 9 / zoomFactor, tail.getY() - 9 / zoomFactor, 18 / zoomFactor, 18 / zoomFactor, paintable.getAngle() + 90, 180, Arc2D.OPEN));

            g2d.setStroke(new AdaptiveStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{9f, 7f}, 0f, true, paintInfo));
            g2d.draw(headToMiddleLine);
            g2d.setStroke(new AdaptiveStroke(3f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 20f, new float[]{9f, 7f}, 0f, true, paintInfo));
            g2d.draw(middleToTailLine);
        }

        // A black disc is drawn first and a smaller coloured disc on top, leaving a one-pixel
        // black ring: radius 2.5 over 1.5, or 3.5 over 2.5 when selected.
        final double size1 = selected ? 3.5 : 2.5;
        g2d.setPaint(Color.BLACK);
        g2d.fill(new Ellipse2D.Double(head.getX() - size1 / zoomFactor, head.getY() - size1 / zoomFactor, size1 * 2 / zoomFactor, size1 * 2 / zoomFactor));

        final double size2 = selected ? 2.5 : 1.5;
        g2d.setPaint(selected ? Color.RED : Color.GREEN);
        g2d.fill(new Ellipse2D.Double(head.getX() - size2 / zoomFactor, head.getY() - size2 / zoomFactor, size2 * 2 / zoomFactor, size2 * 2 / zoomFactor));

        if (ProjectUtils.getProject().getShowReinforcementNames() && !thumbnailDrawing) {
            g2d.setFont(ProjectUtils.STANDARD_FONT.deriveFont(7.0f));
            // The label sits at the midpoint between head and tail, 4 pixels lower. When
            // cos(angle) > 0 the tail lies left of the head, which picks the top-left anchoring.
            final NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getName(),
                    (head.getX() + tail.getX()) / 2., (head.getY() + tail.getY()) / 2. + 4 / zoomFactor,
                    (Math.cos(paintable.getAngle() * Math.PI / 180.) > 0 ? NewAnchorLocation.TOP_LEFT_CENTERED : NewAnchorLocation.TOP_RIGHT_CENTERED),
                    g2d.getFont());
            fontShape.prepareGraphics2D(g2d, zoomFactor);
            // On dessine le glow d'abord dans une couleur pâle en large
            g2d.setPaint(GLOW_COLOR);
            g2d.setStroke(new BasicStroke(3f));
            fontShape.draw(g2d);
            // Ensuite le texte en vert foncé par dessus
            g2d.setPaint(Tools.darkenOrLightenColor(ENABLED_DARK_GREEN, -.2f));
            fontShape.fill(g2d);
            fontShape.restoreGraphics2D(g2d);
        }
    }
}
