package evrilio.talren.gui.painter.result;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.talren.business.result.FailureSpiral;

/**
 * Peintre d'une spirale logarithmique de rupture : entre deux points de construction successifs, l'arc de spirale de
 * même pôle (rayon en progression géométrique avec l'angle).
 */
public class FailureSpiralPainter extends FailureSurfacePainter<FailureSpiral> {

    private static final int STEPS = 12;

    public FailureSpiralPainter(FailureSpiral failureSpiral) {
        this(failureSpiral, false);
    }

    /**
     * @param failureSpiral spirale peinte
     * @param critical vrai pour la tracer comme surface critique quelle que soit la situation courante
     */
    public FailureSpiralPainter(FailureSpiral failureSpiral, boolean critical) {
        super(failureSpiral, critical);
    }

    @Override
    Shape getShape() {
        List2<Point2D> points = new SmartList<>();
        // Entry and exit points must not be null here, unlike in the circle painter.
        points.add(failureSurface.getInputConstructionPoint());
        points.addAll(failureSurface.getConstructionPoints());
        points.add(failureSurface.getOutputConstructionPoint());
        Point2D pole = failureSurface.getPole();
        Path2D path = new Path2D.Double();
        path.moveTo(points.getFirst().getX(), -points.getFirst().getY());
        for (int i = 1; i < points.size(); i++) {
            Point2D from = points.get(i - 1);
            Point2D to = points.get(i);
            double fromRadius = from.distance(pole);
            double toRadius = to.distance(pole);
            double fromAngle = Math.atan2(from.getY() - pole.getY(), from.getX() - pole.getX());
            double sweep = Math.atan2(to.getY() - pole.getY(), to.getX() - pole.getX()) - fromAngle;
            // The sweep is brought into [-π, π], so each arc takes the shorter way round the pole.
            // For example, 3π/2 becomes -π/2.
            sweep = Math.IEEEremainder(sweep, 2 * Math.PI);
            for (int step = 1; step <= STEPS; step++) {
                double t = (double) step / STEPS;
                // The radius grows geometrically with the angle. Radii 4 and 9 at t .5 give 6. A
                // zero radius switches to linear interpolation, avoiding a division by zero.
                double radius = fromRadius > 0 && toRadius > 0 ? fromRadius * Math.pow(toRadius / fromRadius, t) : fromRadius + t * (toRadius - fromRadius);
                double angle = fromAngle + t * sweep;
                path.lineTo(pole.getX() + radius * Math.cos(angle), -(pole.getY() + radius * Math.sin(angle)));
            }
        }
        return path;
    }
}
