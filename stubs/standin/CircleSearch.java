/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): the failure circles of a
 * situation's search, built on the ground surface of a SlopeModel.
 *
 * Automatic search (n intervals): the slope part of the ground (from the first to the last sloping segment,
 * widened on each side by its own width, within the model) is cut into n intervals; for each pair of their n + 1
 * ends, taken as entry and exit points on the ground, circles run through both points with their centre above the
 * chord: radii half-chord + k x increment (k = 1..n) when the increment on the radius is positive, otherwise the
 * radii for which the chord is seen from the centre under half-angles of 20, 40, 60 and 80 degrees.
 *
 * Grid of centres: centre (i, j) = start + i dx (cos ax, sin ax) + j dy (-sin ay, cos ay), centres under the ground
 * left out. Free search: radii d + k x increment (k = 1..count), d being the distance from the centre to the ground
 * (with no positive increment, the range from d to the largest radius that stays above the bottom of the model and
 * inside its sides at the ground is cut into count + 1 steps).
 * Imposed passage point: one circle per centre, through the point.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

import standin.StabilityCore.Circle;

/** Failure circles of the searches of the engine stand-in. */
public final class CircleSearch {

    private CircleSearch() {
    }

    /**
     * Circles of the automatic search.
     * @param model the slope model
     * @param intervalCount number of intervals
     * @param incrementOnRadius increment on the radius (0 or less for the fixed half-angles)
     * @return the circles
     */
    public static List<Circle> automatic(SlopeModel model, int intervalCount, double incrementOnRadius) {
        List<Circle> circles = new ArrayList<>();
        double[][] surface = model.surface;
        if (surface.length < 2 || intervalCount < 1) {
            return circles;
        }
        double xMin = surface[0][0], xMax = surface[surface.length - 1][0];
        double xa = xMin, xb = xMax;
        for (int i = 1; i < surface.length; i++) {
            if (Math.abs(surface[i][1] - surface[i - 1][1]) > 1e-9) {
                xa = surface[i - 1][0];
                break;
            }
        }
        for (int i = surface.length - 1; i > 0; i--) {
            if (Math.abs(surface[i][1] - surface[i - 1][1]) > 1e-9) {
                xb = surface[i][0];
                break;
            }
        }
        double from = Math.max(xMin, xa - (xb - xa)), to = Math.min(xMax, xb + (xb - xa));
        if (to <= from) {
            from = xMin;
            to = xMax;
        }
        double[] xs = new double[intervalCount + 1];
        for (int i = 0; i <= intervalCount; i++) {
            xs[i] = from + (to - from) * i / intervalCount;
        }
        for (int i = 0; i <= intervalCount; i++) {
            for (int j = i + 1; j <= intervalCount; j++) {
                double x1 = xs[i], y1 = model.groundY(x1), x2 = xs[j], y2 = model.groundY(x2);
                double chord = Math.hypot(x2 - x1, y2 - y1);
                if (Double.isNaN(chord) || chord == 0) {
                    continue;
                }
                // normale à la corde, vers le haut
                double nx = -(y2 - y1) / chord, ny = (x2 - x1) / chord;
                int count = incrementOnRadius > 0 ? intervalCount : 4;
                for (int k = 1; k <= count; k++) {
                    double radius = incrementOnRadius > 0 ? chord / 2 + k * incrementOnRadius
                        : chord / 2 / Math.sin(Math.toRadians(20. * k));
                    double h = Math.sqrt(Math.max(0., radius * radius - chord * chord / 4));
                    circles.add(new Circle((x1 + x2) / 2 + h * nx, (y1 + y2) / 2 + h * ny, radius));
                }
            }
        }
        return circles;
    }

    /**
     * Circles of a grid of centres.
     * @param model the slope model
     * @param x0 abscissa of the first centre
     * @param y0 ordinate of the first centre
     * @param nx number of centres along the first direction
     * @param ny number of centres along the second direction
     * @param dx step along the first direction
     * @param dy step along the second direction
     * @param angleX angle of the first direction (degrees)
     * @param angleY angle of the second direction from the vertical (degrees)
     * @param incrementOnRadius increment on the radius
     * @param radiusCount number of radii per centre
     * @param passagePoint imposed passage point (x, y), or null for the free search
     * @return the circles
     */
    public static List<Circle> grid(SlopeModel model, double x0, double y0, int nx, int ny, double dx, double dy,
        double angleX, double angleY, double incrementOnRadius, int radiusCount, double[] passagePoint) {
        List<Circle> circles = new ArrayList<>();
        double ax = Math.toRadians(angleX), ay = Math.toRadians(angleY);
        double bottom = model.bottomY();
        for (int i = 0; i < nx; i++) {
            for (int j = 0; j < ny; j++) {
                double xc = x0 + i * dx * Math.cos(ax) - j * dy * Math.sin(ay);
                double yc = y0 + i * dx * Math.sin(ax) + j * dy * Math.cos(ay);
                double ground = model.groundY(xc);
                if (!Double.isNaN(ground) && yc <= ground) {
                    continue;
                }
                if (passagePoint != null) {
                    circles.add(new Circle(xc, yc, Math.hypot(passagePoint[0] - xc, passagePoint[1] - yc)));
                    continue;
                }
                double distance = distanceToGround(model, xc, yc);
                double[][] surface = model.surface;
                double largest = surface.length < 2 ? yc - bottom : Math.min(yc - bottom, Math.min(
                    Math.hypot(surface[0][0] - xc, surface[0][1] - yc),
                    Math.hypot(surface[surface.length - 1][0] - xc, surface[surface.length - 1][1] - yc)));
                double step = incrementOnRadius > 0 ? incrementOnRadius : (largest - distance) / (radiusCount + 1);
                for (int k = 1; k <= radiusCount && step > 0; k++) {
                    circles.add(new Circle(xc, yc, distance + k * step));
                }
            }
        }
        return circles;
    }

    /** Distance from a point to the ground surface. */
    private static double distanceToGround(SlopeModel model, double x, double y) {
        double distance = Double.POSITIVE_INFINITY;
        double[][] surface = model.surface;
        for (int i = 1; i < surface.length; i++) {
            distance = Math.min(distance, java.awt.geom.Line2D.ptSegDist(surface[i - 1][0], surface[i - 1][1], surface[i][0], surface[i][1], x, y));
        }
        return Double.isInfinite(distance) ? 0. : distance;
    }
}
