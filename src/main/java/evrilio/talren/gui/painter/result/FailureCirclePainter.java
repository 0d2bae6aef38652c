package evrilio.talren.gui.painter.result;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import evrilio.talren.business.result.FailureCircle;

/**
 * Peintre d'un cercle de rupture : l'arc qui passe sous le talus, de son point d'entrée à son point de sortie (le
 * cercle entier s'il ne coupe pas le talus).
 */
public class FailureCirclePainter extends FailureSurfacePainter<FailureCircle> {

    public FailureCirclePainter(FailureCircle failureCircle) {
        super(failureCircle, false);
    }

    @Override
    Shape getShape() {
        Point2D center = failureSurface.getCenter();
        double radius = failureSurface.getRadius();
        Point2D input = failureSurface.getInputConstructionPoint();
        Point2D output = failureSurface.getOutputConstructionPoint();
        // Without an entry or exit point, the whole circle is drawn.
        if (input == null || output == null) {
            return new Ellipse2D.Double(center.getX() - radius, -center.getY() - radius, 2 * radius, 2 * radius);
        }
        // Les angles d'Arc2D, dans les coordonnées du dessin, sont ceux du repère réel : de l'entrée à la sortie,
        // le sens trigonométrique passe par le bas du cercle.
        double start = Math.toDegrees(Math.atan2(input.getY() - center.getY(), input.getX() - center.getX()));
        double end = Math.toDegrees(Math.atan2(output.getY() - center.getY(), output.getX() - center.getX()));
        // Java % keeps the sign, hence the +360, which gives an extent in [0, 360). Start 200 and
        // end 340 give 140; start 340 and end 20 give 40.
        return new Arc2D.Double(center.getX() - radius, -center.getY() - radius, 2 * radius, 2 * radius, start,
                ((end - start) % 360 + 360) % 360, Arc2D.OPEN);
    }
}
