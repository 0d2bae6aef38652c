/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): the computing core. For a
 * failure circle of a SlopeModel it cuts the sliding mass (between the circle's extreme intersections with the
 * ground; circles that leave the model by its sides or reach the substratum are left out) into vertical slices and
 * computes the safety factor by Fellenius' method or Bishop's simplified method:
 *
 *   F = (R * sum(c b + (V - u b) tan(phi)) / m + Mt) / D,   m = cos(alpha) + sin(alpha) tan(phi) / F  (Bishop)
 *
 * with V the vertical force on a slice (soil weight, times 1 + av, plus the vertical part of the loads and the
 * weight of the free water above the ground), u the pore pressure at the middle of its base (water, plus ru times
 * the vertical soil stress), D the driving moment of all the forces about the centre (weights, loads, moments,
 * seismic horizontal force ah W at the middle of each slice) taken in the direction where it is positive, and Mt the
 * moment of the reinforcements that the circle cuts under the ground: each gives Tr / (spacing x gammaPl) along its
 * axis, pulling the sliding mass towards the stable ground. Fellenius' form uses c b / cos(alpha) +
 * (V cos(alpha) - u b / cos(alpha)) tan(phi). Bishop's iteration starts from Fellenius' value.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/** Computing core of the engine stand-in: safety factor and slices of a failure circle. */
public final class StabilityCore {

    /** Slice values, in this order: x left, x right, y top, y base, base angle (degrees), weight, vertical load,
     * pore pressure, cohesion, friction angle (degrees), effective normal force, mobilized shear force. */
    public static final int SLICE_VALUE_COUNT = 12;

    /** A failure circle. */
    public static class Circle {
        /** Abscissa of the centre. */
        public final double xc;
        /** Ordinate of the centre. */
        public final double yc;
        /** Radius. */
        public final double r;

        /**
         * @param xc abscissa of the centre
         * @param yc ordinate of the centre
         * @param r radius
         */
        public Circle(double xc, double yc, double r) {
            this.xc = xc;
            this.yc = yc;
            this.r = r;
        }
    }

    /** Result for a circle. */
    public static class Result {
        /** Safety factor of the soil alone (no load, no reinforcement). */
        public double soilF;
        /** Safety factor with the loads, without the reinforcements. */
        public double loadF;
        /** Safety factor with everything. */
        public double totalF;
        /** Driving moment. */
        public double drivingMoment;
        /** Slices ({@link #SLICE_VALUE_COUNT} values each). */
        public final List<double[]> slices = new ArrayList<>();
        /** Reinforcement tensions: rank of the reinforcement, tension. */
        public final List<double[]> tensions = new ArrayList<>();
    }

    private StabilityCore() {
    }

    /**
     * Computes a circle.
     * @param model the slope model
     * @param circle the circle
     * @return the result, null if the circle does not cut a sliding mass or has no safety factor
     */
    public static Result compute(SlopeModel model, Circle circle) {
        double[] span = span(model, circle);
        if (span == null) {
            return null;
        }
        Result total = solve(model, circle, span, true, true);
        Result soil = solve(model, circle, span, false, false);
        Result loads = solve(model, circle, span, true, false);
        if (total == null || soil == null || loads == null) {
            return null;
        }
        total.soilF = soil.totalF;
        total.loadF = loads.totalF;
        return total;
    }

    /** Lowest point of the circle at an abscissa. */
    private static double arcY(Circle circle, double x) {
        double dx = x - circle.xc;
        return circle.yc - Math.sqrt(Math.max(0., circle.r * circle.r - dx * dx));
    }

    /** True if the circle is under the ground at an abscissa. */
    private static boolean under(SlopeModel model, Circle circle, double x) {
        double ground = model.groundY(x);
        return !Double.isNaN(ground) && arcY(circle, x) < ground - 1e-9;
    }

    /** Extreme abscissas where the circle is under the ground, null if none or if the mass is not closed. */
    private static double[] span(SlopeModel model, Circle circle) {
        int samples = 400;
        double x0 = circle.xc - circle.r, step = 2 * circle.r / samples;
        int first = -1, last = -1;
        for (int i = 0; i <= samples; i++) {
            if (under(model, circle, x0 + i * step)) {
                first = first < 0 ? i : first;
                last = i;
            }
        }
        if (first <= 0 || last < 0 || last >= samples || first == last) {
            return null;
        }
        double[] span = { refine(model, circle, x0 + (first - 1) * step, x0 + first * step),
            refine(model, circle, x0 + (last + 1) * step, x0 + last * step) };
        // le cercle doit sortir par le terrain (pas par un bord du modèle) et rester au-dessus du fond du modèle
        for (double x : span) {
            if (Math.abs(model.groundY(x) - arcY(circle, x)) > 1e-6 * Math.max(1., circle.r)) {
                return null;
            }
        }
        for (int i = first; i <= last; i++) {
            double x = x0 + i * step;
            if (arcY(circle, x) < model.bottomY(x) - 1e-9) {
                return null;
            }
        }
        return span;
    }

    /** Bisection between an abscissa out of the ground and one under it. */
    private static double refine(SlopeModel model, Circle circle, double out, double in) {
        for (int i = 0; i < 40; i++) {
            double middle = (out + in) / 2;
            if (under(model, circle, middle)) {
                in = middle;
            } else {
                out = middle;
            }
        }
        return in;
    }

    /** Safety factor with or without the loads and the reinforcements, null if there is none. */
    private static Result solve(SlopeModel model, Circle circle, double[] span, boolean withLoads, boolean withReinforcements) {
        int n = Math.max(2, model.sliceCount);
        double width = (span[1] - span[0]) / n;
        double[][] slices = new double[n][];
        double[] vertical = new double[n];
        double driving = 0.;
        for (int i = 0; i < n; i++) {
            double xl = span[0] + i * width, xm = xl + width / 2;
            double yTop = model.groundY(xm), yBase = arcY(circle, xm);
            boolean inSoil = yTop > yBase;
            double soil = inSoil ? model.soilColumnWeight(xm, yBase, yTop) * width : 0.;
            double level = model.freeWaterLevel(xm);
            double water = inSoil && !Double.isNaN(level) ? model.waterUnitWeight * (level - yTop) * width : 0.;
            vertical[i] = soil * (1 + model.av) + water;
            driving += momentOf(circle, xm, (yTop + yBase) / 2, 0., -soil * (1 + model.av)) + momentOf(circle, xm, yTop, 0., -water);
            slices[i] = new double[] { xl, xl + width, yTop, yBase, 0, soil, 0, 0, 0, 0, 0, 0 };
        }
        if (withLoads) {
            for (double[] q : model.distributedLoads) {
                double xa = Math.min(q[0], q[3]), xb = Math.max(q[0], q[3]);
                double length = Math.hypot(q[3] - q[0], q[4] - q[1]);
                double cos = -Math.cos(Math.toRadians(q[6])), sin = -Math.sin(Math.toRadians(q[6]));
                for (int i = 0; i < n; i++) {
                    double from = Math.max(xa, slices[i][0]), to = Math.min(xb, slices[i][1]);
                    if (slices[i][2] <= slices[i][3] || (xb > xa ? to <= from : xa < slices[i][0] || xa >= slices[i][1])) {
                        continue;
                    }
                    double t = xb == xa ? 0.5 : ((from + to) / 2 - q[0]) / (q[3] - q[0]);
                    double force = (q[2] + (q[5] - q[2]) * t) * (xb == xa ? length : (to - from) * length / (xb - xa));
                    vertical[i] -= force * sin;
                    driving += momentOf(circle, q[0] + (q[3] - q[0]) * t, q[1] + (q[4] - q[1]) * t, force * cos, force * sin);
                }
            }
            for (double[] q : model.pointLoads) {
                for (int i = 0; i < n; i++) {
                    if (q[0] >= slices[i][0] && q[0] < slices[i][1] && slices[i][2] > slices[i][3]) {
                        double fx = -q[2] * Math.cos(Math.toRadians(q[3])), fy = -q[2] * Math.sin(Math.toRadians(q[3]));
                        vertical[i] -= fy;
                        driving += momentOf(circle, q[0], q[1], fx, fy);
                    }
                }
            }
            for (double[] m : model.moments) {
                if (m[0] >= span[0] && m[0] <= span[1]) {
                    driving -= m[2];
                }
            }
        }
        // Sens du glissement : celui où le moment moteur est positif
        double sense = Math.signum(driving);
        if (sense == 0) {
            return null;
        }
        driving = Math.abs(driving);
        for (int i = 0; i < n; i++) {
            driving += model.ah * slices[i][5] * (circle.yc - (slices[i][2] + slices[i][3]) / 2);
        }
        if (!(driving > 0)) {
            return null;
        }
        Result result = new Result();
        double resistingReinforcements = withReinforcements ? reinforcements(model, circle, span, sense, result) : 0.;
        double[] sinAlpha = new double[n], cosAlpha = new double[n], tanPhi = new double[n];
        for (int i = 0; i < n; i++) {
            double[] slice = slices[i];
            double xm = (slice[0] + slice[1]) / 2;
            sinAlpha[i] = Math.max(-1., Math.min(1., sense * (xm - circle.xc) / circle.r));
            cosAlpha[i] = Math.sqrt(1 - sinAlpha[i] * sinAlpha[i]);
            SlopeModel.Layer layer = slice[2] > slice[3] ? model.layerAt(xm, slice[3] + 1e-6) : null;
            if (layer != null) {
                slice[7] = model.porePressure(xm, slice[3]) + layer.ru * slice[5] / width;
                slice[8] = layer.cohesion;
                slice[9] = layer.phi;
                tanPhi[i] = Math.tan(Math.toRadians(layer.phi));
            }
            slice[4] = Math.toDegrees(Math.asin(sinAlpha[i]));
            slice[6] = vertical[i] - slice[5];
        }
        double factor = 0.;
        for (int i = 0; i < n; i++) {
            double[] slice = slices[i];
            factor += slice[8] * width / cosAlpha[i] + (vertical[i] * cosAlpha[i] - slice[7] * width / cosAlpha[i]) * tanPhi[i];
        }
        factor = (circle.r * factor + resistingReinforcements) / driving;
        if (model.method == SlopeModel.BISHOP) {
            for (int iteration = 0; iteration < 200 && factor > 0; iteration++) {
                double sum = 0.;
                for (int i = 0; i < n; i++) {
                    double m = cosAlpha[i] + sinAlpha[i] * tanPhi[i] / factor;
                    if (m <= 0) {
                        return null;
                    }
                    sum += (slices[i][8] * width + (vertical[i] - slices[i][7] * width) * tanPhi[i]) / m;
                }
                double next = (circle.r * sum + resistingReinforcements) / driving;
                boolean converged = Math.abs(next - factor) < 1e-9 * Math.max(1., factor);
                factor = next;
                if (converged) {
                    break;
                }
            }
        }
        if (!(factor > 0) || Double.isInfinite(factor)) {
            return null;
        }
        for (int i = 0; i < n; i++) {
            double[] slice = slices[i];
            double m = model.method == SlopeModel.BISHOP ? cosAlpha[i] + sinAlpha[i] * tanPhi[i] / factor : 1. / cosAlpha[i];
            slice[10] = model.method == SlopeModel.BISHOP
                ? (vertical[i] - slice[7] * width - slice[8] * width * sinAlpha[i] / cosAlpha[i] / factor) / m
                : vertical[i] * cosAlpha[i] - slice[7] * width / cosAlpha[i];
            slice[11] = (slice[8] * width / cosAlpha[i] + slice[10] * tanPhi[i]) / factor;
            result.slices.add(slice);
        }
        result.totalF = factor;
        result.drivingMoment = driving;
        return result;
    }

    /** Resisting moment of the reinforcements that the circle cuts under the ground; records their tensions. */
    private static double reinforcements(SlopeModel model, Circle circle, double[] span, double sense, Result result) {
        double moment = 0.;
        for (int k = 0; k < model.reinforcements.size(); k++) {
            double[] r = model.reinforcements.get(k);
            double dx = r[2] - r[0], dy = r[3] - r[1], length = Math.hypot(dx, dy);
            if (length == 0) {
                continue;
            }
            double fx = r[0] - circle.xc, fy = r[1] - circle.yc;
            double a = dx * dx + dy * dy, b = 2 * (fx * dx + fy * dy), c = fx * fx + fy * fy - circle.r * circle.r;
            double discriminant = b * b - 4 * a * c;
            if (discriminant < 0) {
                continue;
            }
            for (double sign : new double[] { -1, 1 }) {
                double t = (-b + sign * Math.sqrt(discriminant)) / (2 * a);
                double px = r[0] + t * dx, py = r[1] + t * dy;
                if (t < 0 || t > 1 || px < span[0] || px > span[1] || py > model.groundY(px) || py > circle.yc) {
                    continue;
                }
                double ux = dx / length, uy = dy / length;
                if (Math.hypot(px + 1e-6 * ux - circle.xc, py + 1e-6 * uy - circle.yc) < circle.r) {
                    ux = -ux;
                    uy = -uy;
                }
                double tension = r[5] / (r[4] > 0 ? r[4] : 1.) / (model.gammaPl > 0 ? model.gammaPl : 1.);
                moment -= sense * momentOf(circle, px, py, tension * ux, tension * uy);
                result.tensions.add(new double[] { k, tension });
                break;
            }
        }
        return moment;
    }

    /** Driving moment of a force about the centre (positive clockwise). */
    private static double momentOf(Circle circle, double x, double y, double fx, double fy) {
        return -((x - circle.xc) * fy - (y - circle.yc) * fx);
    }
}
