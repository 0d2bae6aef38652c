/*
 * Draws a comment's text at its location as glyph outlines that keep the same size on screen at
 * any zoom: a pale halo is stroked first, then the text is filled dark gray, or red when selected.
 * Nothing is drawn for thumbnails or an empty text.
 */
package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.Comment;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.NewAdaptiveFontShape;
import evrilio.talren.gui.paint.NewAnchorLocation;

/**
 * Peintre d'un commentaire : son texte, écrit à sa position.
 */
public class CommentPainter extends AbstractPainter<Comment> {

    private static final Color GLOW_COLOR = new Color(255, 255, 210);

    public CommentPainter(Comment comment) {
        super(comment);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        if (paintInfo.isThumbnailDrawing() || paintable.getPaintName().isEmpty()) {
            return;
        }
        Point2D location = paintable.getLocation();
        // The real ordinate is negated to reach drawing coordinates, and the bottom-left corner of
        // the text sits on the location, so the text extends up and to the right of it.
        NewAdaptiveFontShape fontShape = new NewAdaptiveFontShape(paintable.getPaintName(), location.getX(), -location.getY(),
                NewAnchorLocation.BOTTOM_LEFT_CENTERED, ProjectUtils.STANDARD_FONT.deriveFont(8f));
        fontShape.prepareGraphics2D(g2d, paintInfo.getZoomFactor());
        g2d.setPaint(GLOW_COLOR);
        // A plain stroke of width 3 is in pixels here because prepareGraphics2D scaled the context
        // to pixels.
        g2d.setStroke(new BasicStroke(3f));
        fontShape.draw(g2d);
        g2d.setPaint(paintInfo.getSelectedPaintable() == paintable ? Color.RED : Color.DARK_GRAY);
        fontShape.fill(g2d);
        fontShape.restoreGraphics2D(g2d);
    }
}
