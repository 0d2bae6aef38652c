package evrilio.talren.gui.painter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import evrilio.common.Tools;
import evrilio.talren.business.ProjectUtils;
import evrilio.talren.business.ReadOnlyWall;
import evrilio.talren.business.Stage;
import evrilio.talren.business.paintinfo.PaintInfo;
import evrilio.talren.gui.paint.AdaptiveStroke;

/**
 * Peintre d'un mur : ses formes ({@link evrilio.talren.business.WallType#getShapes}), pleines s'il est actif dans la
 * phase courante (ou sans phase courante), en tirets sinon ; donne aussi les couleurs des actions des terres sur un mur.
 */
public class WallPainter extends AbstractPainter<ReadOnlyWall> {

    /** Couleur de la poussée des terres. */
    public static final Color ACTIVE_EARTH_PRESSURE_COLOR = new Color(200, 90, 0);

    /** Couleur de la butée des terres. */
    public static final Color PASSIVE_EARTH_PRESSURE_COLOR = new Color(0, 140, 70);

    /** Couleur du remplissage d'un mur actif. */
    private static final Color FILL_COLOR = Tools.getAlphaizedColor(new Color(150, 150, 155), 200);

    /** Couleur du contour d'un mur. */
    private static final Color OUTLINE_COLOR = new Color(60, 60, 65);

    /** Passage des coordonnées réelles à celles du dessin. */
    private static final AffineTransform TO_DRAWING = AffineTransform.getScaleInstance(1, -1);

    /**
     * @param wall le mur peint
     */
    public WallPainter(ReadOnlyWall wall) {
        super(wall);
    }

    @Override
    public void paint(Graphics2D g2d, PaintInfo paintInfo) {
        // The stage comes from the global project, not from paintInfo.
        Stage stage = ProjectUtils.getProject().getCurrentStage();
        // With no current stage, every wall is drawn as enabled.
        boolean enabled = stage == null || stage.isWallEnabled(paintable);
        // Selection comes from the current situation and is compared by identity, not through
        // paintInfo.
        boolean selected = stage != null && stage.getCurrentSituation() != null && stage.getCurrentSituation().getSelectedWall() == paintable;
        for (Shape shape : paintable.getWallType().getShapes(paintable)) {
            // Wall type shapes are in real coordinates, so the ordinate is flipped here.
            Shape drawn = TO_DRAWING.createTransformedShape(shape);
            // Disabled walls are only outlined.
            if (enabled) {
                g2d.setColor(FILL_COLOR);
                g2d.fill(drawn);
            }
            g2d.setColor(OUTLINE_COLOR);
            // Only enabled walls get the thicker 2.5 px outline when selected. A disabled wall
            // stays 1.5 px with 6 px on and 4 px off dashes, scaled with the zoom.
            g2d.setStroke(enabled ? new AdaptiveStroke(selected ? 2.5f : 1.5f, paintInfo)
                    : new AdaptiveStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 10f, new float[] { 6f, 4f }, 0f, true, paintInfo));
            g2d.draw(drawn);
        }
    }
}
