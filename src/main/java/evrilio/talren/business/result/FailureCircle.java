package evrilio.talren.business.result;

import java.awt.geom.Point2D;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;
import evrilio.talren.business.AutomaticEnvelope;
import evrilio.talren.business.EnvelopeGenerator;
import evrilio.talren.business.Point;
import evrilio.talren.business.Segment;
import evrilio.talren.business.Situation;

/**
 * Cercle de rupture : centre, rayon et moment moteur ; ses points d'entrée et de sortie sont ses intersections
 * extrêmes avec le talus de la phase de la situation.
 */
public class FailureCircle extends SlicedFailureSurface {

    private final ImmutablePoint center;
    private final double radius;
    private final double drivingMoment;
    private ImmutablePoint[] constructionPoints;

    FailureCircle(FailureSurfaceBuilder builder) {
        super(builder);
        this.center = builder.center;
        this.radius = builder.radius;
        this.drivingMoment = builder.drivingMoment;
    }

    @Override
    public ImmutablePoint getCenter() {
        return center;
    }

    /** @return le rayon */
    public double getRadius() {
        return radius;
    }

    /** @return le moment moteur */
    public double getDrivingMoment() {
        return drivingMoment;
    }

    @Override
    public ImmutablePoint getInputConstructionPoint() {
        return getConstructionPoints()[0];
    }

    @Override
    public ImmutablePoint getOutputConstructionPoint() {
        return getConstructionPoints()[1];
    }

    /**
     * Computed once on first use and cached; synchronized so concurrent callers share one
     * computation. Later changes to the stage geometry are not reflected. Either point may be null
     * when the circle does not cross the slope.
     */
    private synchronized ImmutablePoint[] getConstructionPoints() {
        if (constructionPoints == null) {
            Situation situation = getStabilityResultManager().getSituation();
            AutomaticEnvelope<Segment, Point> envelope = new EnvelopeGenerator(situation.getStage().getProject()).getSlopeEnvelope(situation.getStage());
            List2<Point2D> profile = new SmartList<>();
            // Without a slope envelope the profile stays empty and both points are null.
            if (envelope != null) {
                for (Point vertex : envelope.getEnvelopeVertices()) {
                    profile.add(new ImmutablePoint(vertex.getX(), vertex.getY()));
                }
            }
            constructionPoints = getIntersections(center, radius, profile);
        }
        return constructionPoints;
    }

    /**
     * Donne les intersections extrêmes d'un cercle avec un profil.
     * @param center le centre
     * @param radius le rayon
     * @param profile les sommets du profil, de gauche à droite
     * @return l'intersection la plus à gauche et la plus à droite (null l'une et l'autre sans intersection)
     */
    static ImmutablePoint[] getIntersections(Point2D center, double radius, Sequence<? extends Point2D> profile) {
        ImmutablePoint left = null, right = null;
        // A profile with fewer than two vertices yields no segment and so two nulls.
        for (int i = 1; i < profile.size(); i++) {
            Point2D a = profile.get(i - 1), b = profile.get(i);
            double dx = b.getX() - a.getX(), dy = b.getY() - a.getY();
            double fx = a.getX() - center.getX(), fy = a.getY() - center.getY();
            // Solves |a + t(b - a) - center| = radius as qa·t² + qb·t + qc = 0. Example: center
            // (0,0), radius 5, segment (-10,3) to (10,3) gives qa 400, qb -400, qc 84,
            // discriminant 25600. The roots are t 0.3 and 0.7, so the points are (-4,3) and (4,3).
            double qa = dx * dx + dy * dy, qb = 2 * (fx * dx + fy * dy), qc = fx * fx + fy * fy - radius * radius;
            double discriminant = qb * qb - 4 * qa * qc;
            // qa is 0 for a zero-length segment, where t would divide by zero. A negative
            // discriminant means the segment's line misses the circle.
            if (qa == 0 || discriminant < 0) {
                continue;
            }
            for (double sign : new double[] { -1, 1 }) {
                double t = (-qb + sign * Math.sqrt(discriminant)) / (2 * qa);
                // Only roots within the segment count. A tangent yields the same point twice,
                // which leaves left and right unchanged.
                if (t >= 0 && t <= 1) {
                    ImmutablePoint point = new ImmutablePoint(a.getX() + t * dx, a.getY() + t * dy);
                    left = left == null || point.getX() < left.getX() ? point : left;
                    right = right == null || point.getX() > right.getX() ? point : right;
                }
            }
        }
        return new ImmutablePoint[] { left, right };
    }
}
