/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): the computing core. For a
 * failure surface of a SlopeModel (a circle, or a polyline given point by point) it cuts the sliding mass (between
 * the surface's extreme intersections with the ground; surfaces that leave the model by its sides or reach the
 * substratum are left out) into vertical slices and computes the safety factor by Fellenius' method, Bishop's
 * simplified method or the perturbation method. Moments are taken about the centre of a circle, about the centre of
 * the circle through the ends and the deepest point of a polyline:
 *
 *   F = (sum(S R) + Mt) / (D + sum(N f)),   S = c l + (N - u l) tan(phi)
 *
 * with, for each slice, l the length of its base, R and f the lever arms of its base's tangent and normal about the
 * centre (R is the radius and f is 0 for a circle), N the normal force on the base: V cos(alpha) for Fellenius
 * (S = c b / cos(alpha) + (V cos(alpha) - u b / cos(alpha)) tan(phi)), from the vertical equilibrium of the slice
 * for Bishop (S = (c b + (V - u b) tan(phi)) / m, m = cos(alpha) + sin(alpha) tan(phi) / F, iterated from
 * Fellenius' value), with V the vertical force on the slice (soil weight, times 1 + av, plus the vertical part of the
 * loads and the weight of the free water above the ground), u the pore pressure at the middle of its base (water,
 * plus ru times the vertical soil stress; given along the failure surface, those of its points, interpolated), D the
 * driving moment of all the forces (weights, loads, moments, seismic horizontal force ah W at the middle of each
 * slice) taken in the direction where it is positive, and Mt the moment of the reinforcements that the surface cuts
 * under the ground: each gives Tr / (spacing x gammaPl) along its axis, pulling the sliding mass towards the stable
 * ground.
 *
 * The perturbation method takes N = V cos(alpha) (lambda + mu tan(alpha)) and solves the three equilibrium equations
 * of the whole mass (two of forces, one of moments, the shear S / F and the reinforcements' pull divided by F as in
 * the moment form above) for lambda, mu and F.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/** Computing core of the engine stand-in: safety factor and slices of a failure surface. */
public final class StabilityCore {

    /** Slice values, in this order: x left, x right, y top, y base, base angle (degrees), weight, vertical load,
     * pore pressure, cohesion, friction angle (degrees), effective normal force, mobilized shear force. */
    public static final int SLICE_VALUE_COUNT = 12;

    /** A failure surface that the slices cut: the base of the sliding mass. */
    public abstract static class Surface {

        /**
         * @param x abscissa
         * @return ordinate of the surface, under the sliding mass
         */
        public abstract double baseY(double x);

        /**
         * @param x abscissa
         * @return slope dy/dx of the surface
         */
        public abstract double slope(double x);

        /**
         * @param model the slope model
         * @return the extreme abscissas of the sliding mass, null if the surface does not cut a closed mass
         */
        public abstract double[] span(SlopeModel model);

        /** @return the point (x, y) about which moments are taken */
        public abstract double[] axis();

        /**
         * @param x abscissa
         * @return the pore pressure given along the surface at the abscissa (hydraulic data along the surface)
         */
        public double givenPorePressure(double x) {
            return 0.;
        }
    }

    /** A failure circle. */
    public static class Circle extends Surface {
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

        @Override
        public double baseY(double x) {
            double dx = x - xc;
            return yc - Math.sqrt(Math.max(0., r * r - dx * dx));
        }

        @Override
        public double slope(double x) {
            double dx = x - xc;
            return dx / Math.sqrt(Math.max(1e-12, r * r - dx * dx));
        }

        @Override
        public double[] axis() {
            return new double[] { xc, yc };
        }

        /** Extreme abscissas where the circle is under the ground, null if none or if the mass is not closed. */
        @Override
        public double[] span(SlopeModel model) {
            int samples = 400;
            double x0 = xc - r, step = 2 * r / samples;
            int first = -1, last = -1;
            for (int i = 0; i <= samples; i++) {
                if (under(model, this, x0 + i * step)) {
                    first = first < 0 ? i : first;
                    last = i;
                }
            }
            if (first <= 0 || last < 0 || last >= samples || first == last) {
                return null;
            }
            double[] span = { refine(model, this, x0 + (first - 1) * step, x0 + first * step),
                refine(model, this, x0 + (last + 1) * step, x0 + last * step) };
            // le cercle doit sortir par le terrain (pas par un bord du modèle) et rester au-dessus du fond du modèle
            for (double x : span) {
                if (Math.abs(model.groundY(x) - baseY(x)) > 1e-6 * Math.max(1., r)) {
                    return null;
                }
            }
            return aboveBottom(model, this, x0 + first * step, x0 + last * step, last - first) ? span : null;
        }
    }

    /** A polygonal failure surface: points (x, y, pore pressure) from left to right. */
    public static class Polyline extends Surface {
        /** Points (x, y, pore pressure given along the surface), by increasing abscissa. */
        public final double[][] points;

        /**
         * @param points points (x, y[, pore pressure]) in either direction along x
         */
        public Polyline(double[][] points) {
            double[][] sorted = points.clone();
            if (sorted.length > 1 && sorted[0][0] > sorted[sorted.length - 1][0]) {
                for (int i = 0; i < sorted.length; i++) {
                    sorted[i] = points[points.length - 1 - i];
                }
            }
            this.points = sorted;
        }

        /** Rank of the segment that holds an abscissa. */
        private int segment(double x) {
            int i = 1;
            while (i < points.length - 1 && x > points[i][0]) {
                i++;
            }
            return i;
        }

        @Override
        public double baseY(double x) {
            int i = segment(x);
            double[] a = points[i - 1], b = points[i];
            return b[0] == a[0] ? Math.min(a[1], b[1]) : a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
        }

        @Override
        public double slope(double x) {
            int i = segment(x);
            double[] a = points[i - 1], b = points[i];
            return b[0] == a[0] ? 0. : (b[1] - a[1]) / (b[0] - a[0]);
        }

        @Override
        public double givenPorePressure(double x) {
            int i = segment(x);
            double[] a = points[i - 1], b = points[i];
            double ua = a.length > 2 ? a[2] : 0., ub = b.length > 2 ? b[2] : 0.;
            return b[0] == a[0] ? (ua + ub) / 2 : ua + (ub - ua) * (x - a[0]) / (b[0] - a[0]);
        }

        /** The surface's extreme abscissas, if its abscissas increase and it stays above the bottom of the model. */
        @Override
        public double[] span(SlopeModel model) {
            for (int i = 1; i < points.length; i++) {
                if (!(points[i][0] > points[i - 1][0])) {
                    return null;
                }
            }
            double[] span = points.length < 2 ? null : new double[] { points[0][0], points[points.length - 1][0] };
            return span != null && aboveBottom(model, this, span[0], span[1], 400) ? span : null;
        }

        /** Centre of the circle through the ends and the point farthest under their chord, above the surface. */
        @Override
        public double[] axis() {
            double[] a = points[0], b = points[points.length - 1], deepest = a;
            double chord = Math.hypot(b[0] - a[0], b[1] - a[1]), depth = 0;
            for (double[] p : points) {
                double d = ((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0])) / chord;
                if (-d > depth) {
                    depth = -d;
                    deepest = p;
                }
            }
            double mx = (a[0] + b[0]) / 2, my = (a[1] + b[1]) / 2, nx = -(b[1] - a[1]) / chord, ny = (b[0] - a[0]) / chord;
            if (depth < 1e-6 * chord) {
                return new double[] { mx + chord * nx, my + chord * ny };
            }
            // centre sur la médiatrice de la corde, à égale distance des bouts et du point le plus profond
            double px = deepest[0] - mx, py = deepest[1] - my;
            double h = (px * px + py * py - chord * chord / 4) / (2 * (px * nx + py * ny));
            return new double[] { mx + h * nx, my + h * ny };
        }
    }

    /** Result for a surface. */
    public static class Result {
        /** Safety factor of the soil alone (no load, no reinforcement). */
        public double soilF;
        /** Safety factor with the loads, without the reinforcements. */
        public double loadF;
        /** Safety factor with everything. */
        public double totalF;
        /** Driving moment. */
        public double drivingMoment;
        /** Parameters of the perturbation method (NaN for the other methods). */
        public double lambda = Double.NaN, mu = Double.NaN;
        /** Slices ({@link #SLICE_VALUE_COUNT} values each). */
        public final List<double[]> slices = new ArrayList<>();
        /** Reinforcement tensions: rank of the reinforcement, tension. */
        public final List<double[]> tensions = new ArrayList<>();
    }

    /** The sliding mass cut into slices, with the forces on it other than those of its base and reinforcements. */
    static final class Mass {
        /** Slice width. */
        double width;
        /** Slices ({@link #SLICE_VALUE_COUNT} values each, base values still to be computed). */
        double[][] slices;
        /** Vertical force on each slice. */
        double[] vertical;
        /** Resultant (x, y) and moment (counterclockwise) about the axis of the weights, free water and loads. */
        double fx, fy, moment;
        /** Moment (counterclockwise) about the axis of each load, or of its part on a slice. */
        final List<Double> loadMoments = new ArrayList<>();
        /** Weight of the soil, and driving moment about the axis of the seismic forces ah W at mid-height of the slices. */
        double soilWeight, seismicMoment;
    }

    private StabilityCore() {
    }

    /**
     * Computes a surface.
     * @param model the slope model
     * @param surface the surface
     * @return the result, null if the surface does not cut a sliding mass or has no safety factor
     */
    public static Result compute(SlopeModel model, Surface surface) {
        double[] span = surface.span(model);
        if (span == null) {
            return null;
        }
        Result total = solve(model, surface, span, true, true);
        Result soil = solve(model, surface, span, false, false);
        Result loads = solve(model, surface, span, true, false);
        if (total == null || soil == null || loads == null) {
            return null;
        }
        total.soilF = soil.totalF;
        total.loadF = loads.totalF;
        return total;
    }

    /** True if the surface is under the ground at an abscissa. */
    private static boolean under(SlopeModel model, Surface surface, double x) {
        double ground = model.groundY(x);
        return !Double.isNaN(ground) && surface.baseY(x) < ground - 1e-9;
    }

    /** True if the surface stays above the bottom of the model between two abscissas (samples + 1 points). */
    static boolean aboveBottom(SlopeModel model, Surface surface, double from, double to, int samples) {
        for (int i = 0; i <= samples; i++) {
            double x = from + (to - from) * i / samples;
            if (surface.baseY(x) < model.bottomY(x) - 1e-9) {
                return false;
            }
        }
        return true;
    }

    /** Bisection between an abscissa out of the ground and one under it. */
    private static double refine(SlopeModel model, Surface surface, double out, double in) {
        for (int i = 0; i < 40; i++) {
            double middle = (out + in) / 2;
            if (under(model, surface, middle)) {
                in = middle;
            } else {
                out = middle;
            }
        }
        return in;
    }

    /**
     * Cuts the sliding mass into slices and sums the forces on it.
     * @param model the slope model
     * @param surface the base of the mass
     * @param span the extreme abscissas of the mass
     * @param axis the point about which the moment is taken
     * @param withLoads true to take the loads
     * @return the mass
     */
    static Mass cut(SlopeModel model, Surface surface, double[] span, double[] axis, boolean withLoads) {
        int n = Math.max(2, model.sliceCount);
        Mass mass = new Mass();
        double width = (span[1] - span[0]) / n;
        mass.width = width;
        mass.slices = new double[n][];
        mass.vertical = new double[n];
        for (int i = 0; i < n; i++) {
            double xl = span[0] + i * width, xm = xl + width / 2;
            double yTop = model.groundY(xm), yBase = surface.baseY(xm);
            boolean inSoil = yTop > yBase;
            double soil = inSoil ? model.soilColumnWeight(xm, yBase, yTop) * width : 0.;
            double level = model.freeWaterLevel(xm);
            double water = inSoil && !Double.isNaN(level) ? model.waterUnitWeight * (level - yTop) * width : 0.;
            mass.vertical[i] = soil * (1 + model.av) + water;
            mass.soilWeight += soil;
            mass.seismicMoment += model.ah * soil * (axis[1] - (yTop + yBase) / 2);
            add(mass, axis, xm, (yTop + yBase) / 2, 0., -soil * (1 + model.av));
            add(mass, axis, xm, yTop, 0., -water);
            mass.slices[i] = new double[] { xl, xl + width, yTop, yBase, 0, soil, 0, 0, 0, 0, 0, 0 };
        }
        if (withLoads) {
            double[][] slices = mass.slices;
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
                    mass.vertical[i] -= force * sin;
                    mass.loadMoments.add(add(mass, axis, q[0] + (q[3] - q[0]) * t, q[1] + (q[4] - q[1]) * t, force * cos, force * sin));
                }
            }
            for (double[] q : model.pointLoads) {
                for (int i = 0; i < n; i++) {
                    if (q[0] >= slices[i][0] && q[0] < slices[i][1] && slices[i][2] > slices[i][3]) {
                        double fx = -q[2] * Math.cos(Math.toRadians(q[3])), fy = -q[2] * Math.sin(Math.toRadians(q[3]));
                        mass.vertical[i] -= fy;
                        mass.loadMoments.add(add(mass, axis, q[0], q[1], fx, fy));
                    }
                }
            }
            for (double[] m : model.moments) {
                if (m[0] >= span[0] && m[0] <= span[1]) {
                    mass.moment += m[2];
                    mass.loadMoments.add(m[2]);
                }
            }
        }
        return mass;
    }

    /** Adds a force at a point to the resultant and moment of a mass; returns its moment. */
    private static double add(Mass mass, double[] axis, double x, double y, double fx, double fy) {
        double moment = (x - axis[0]) * fy - (y - axis[1]) * fx;
        mass.fx += fx;
        mass.fy += fy;
        mass.moment += moment;
        return moment;
    }

    /**
     * The pulls of the reinforcements that the surface cuts under the ground: each Tr / (spacing x gammaPl) along its
     * axis, towards the stable ground.
     * @param model the slope model
     * @param surface the surface
     * @param span the extreme abscissas of the mass
     * @return per pull: rank of the reinforcement, x, y of the crossing, force x, force y, tension
     */
    static List<double[]> pulls(SlopeModel model, Surface surface, double[] span) {
        List<double[]> pulls = new ArrayList<>();
        for (int k = 0; k < model.reinforcements.size(); k++) {
            double[] r = model.reinforcements.get(k);
            double dx = r[2] - r[0], dy = r[3] - r[1], length = Math.hypot(dx, dy);
            if (length == 0) {
                continue;
            }
            // premier passage de la barre d'un côté à l'autre de la surface, sous le terrain : elle tire la masse qui
            // glisse (au-dessus de la surface) vers la partie de la barre qui est dans le sol stable
            int samples = 200;
            double previous = Double.NaN;
            for (int i = 0; i <= samples; i++) {
                double t = (double) i / samples, px = r[0] + t * dx;
                double side = px < span[0] || px > span[1] ? Double.NaN : r[1] + t * dy - surface.baseY(px);
                if ((previous > 0 && side <= 0) || (previous < 0 && side >= 0)) {
                    double from = (i - 1.) / samples, to = t, sign = Math.signum(previous);
                    for (int j = 0; j < 50; j++) {
                        double middle = (from + to) / 2;
                        if ((r[1] + middle * dy - surface.baseY(r[0] + middle * dx)) * sign > 0) {
                            from = middle;
                        } else {
                            to = middle;
                        }
                    }
                    double cx = r[0] + to * dx, cy = r[1] + to * dy;
                    if (cy <= model.groundY(cx)) {
                        double tension = r[5] / (r[4] > 0 ? r[4] : 1.) / (model.gammaPl > 0 ? model.gammaPl : 1.);
                        pulls.add(new double[] { k, cx, cy, sign * tension * dx / length, sign * tension * dy / length, tension });
                        break;
                    }
                }
                previous = side;
            }
        }
        return pulls;
    }

    /** Safety factor with or without the loads and the reinforcements, null if there is none. */
    private static Result solve(SlopeModel model, Surface surface, double[] span, boolean withLoads, boolean withReinforcements) {
        double[] axis = surface.axis();
        Mass mass = cut(model, surface, span, axis, withLoads);
        double[][] slices = mass.slices;
        int n = slices.length;
        double width = mass.width;
        // Sens du glissement : celui où le moment moteur est positif (d = 1 : la base glisse vers les x croissants)
        double d = Math.signum(mass.moment);
        if (d == 0) {
            return null;
        }
        double driving = Math.abs(mass.moment) + mass.seismicMoment, fx = mass.fx + d * model.ah * mass.soilWeight, fy = mass.fy;
        if (!(driving > 0)) {
            return null;
        }
        Result result = new Result();
        double pullMoment = 0., pullX = 0., pullY = 0.;
        if (withReinforcements) {
            for (double[] pull : pulls(model, surface, span)) {
                pullMoment += -d * ((pull[1] - axis[0]) * pull[4] - (pull[2] - axis[1]) * pull[3]);
                pullX += pull[3];
                pullY += pull[4];
                result.tensions.add(new double[] { pull[0], pull[5] });
            }
        }
        double[] sinAlpha = new double[n], cosAlpha = new double[n], tanPhi = new double[n], lever = new double[n], normalLever = new double[n];
        double[] ex = new double[n], ey = new double[n];
        for (int i = 0; i < n; i++) {
            double[] slice = slices[i];
            double xm = (slice[0] + slice[1]) / 2, k = surface.slope(xm), norm = Math.sqrt(1 + k * k);
            cosAlpha[i] = 1 / norm;
            sinAlpha[i] = -d * k / norm;
            ex[i] = 1 / norm;
            ey[i] = k / norm;
            double px = xm - axis[0], py = slice[3] - axis[1];
            lever[i] = px * ey[i] - py * ex[i];
            normalLever[i] = d * (px * ex[i] + py * ey[i]);
            SlopeModel.Layer layer = slice[2] > slice[3] ? model.layerAt(xm, slice[3] + 1e-6) : null;
            if (layer != null) {
                slice[7] = (model.waterMode == SlopeModel.ALONG_SURFACE ? surface.givenPorePressure(xm) : model.porePressure(xm, slice[3]))
                    + layer.ru * slice[5] / width;
                slice[8] = layer.cohesion;
                slice[9] = layer.phi;
                tanPhi[i] = Math.tan(Math.toRadians(layer.phi));
            }
            slice[4] = Math.toDegrees(Math.asin(sinAlpha[i]));
            slice[6] = mass.vertical[i] - slice[5];
        }
        double[] normal = new double[n], vertical = mass.vertical;
        for (int i = 0; i < n; i++) {
            normal[i] = vertical[i] * cosAlpha[i];
        }
        double factor = momentFactor(slices, normal, width, cosAlpha, tanPhi, lever, normalLever, pullMoment, driving);
        if (model.method == SlopeModel.BISHOP || model.method == SlopeModel.PERTURBATIONS) {
            for (int iteration = 0; iteration < 200 && factor > 0; iteration++) {
                for (int i = 0; i < n; i++) {
                    double m = cosAlpha[i] + sinAlpha[i] * tanPhi[i] / factor;
                    if (m <= 0) {
                        return null;
                    }
                    double l = width / cosAlpha[i];
                    normal[i] = (vertical[i] - (slices[i][8] * l - slices[i][7] * l * tanPhi[i]) * sinAlpha[i] / factor) / m;
                }
                double next = momentFactor(slices, normal, width, cosAlpha, tanPhi, lever, normalLever, pullMoment, driving);
                boolean converged = Math.abs(next - factor) < 1e-9 * Math.max(1., factor);
                factor = next;
                if (converged) {
                    break;
                }
            }
        }
        if (model.method == SlopeModel.PERTURBATIONS && factor > 0) {
            double[] external = { fx, fy, d * driving, pullX, pullY, -d * pullMoment };
            double[] solution = perturbations(slices, vertical, width, cosAlpha, sinAlpha, tanPhi, ex, ey, lever, normalLever, d, external, factor);
            if (solution == null) {
                return null;
            }
            factor = solution[0];
            result.lambda = solution[1];
            result.mu = solution[2];
            for (int i = 0; i < n; i++) {
                normal[i] = vertical[i] * cosAlpha[i] * (result.lambda + result.mu * sinAlpha[i] / cosAlpha[i]);
            }
        }
        if (!(factor > 0) || Double.isInfinite(factor)) {
            return null;
        }
        for (int i = 0; i < n; i++) {
            double[] slice = slices[i];
            double l = width / cosAlpha[i];
            slice[10] = normal[i] - slice[7] * l;
            slice[11] = (slice[8] * l + slice[10] * tanPhi[i]) / factor;
            result.slices.add(slice);
        }
        result.totalF = factor;
        result.drivingMoment = driving;
        return result;
    }

    /** F = (sum(S R) + Mt) / (D + sum(N f)) for given normal forces. */
    private static double momentFactor(double[][] slices, double[] normal, double width, double[] cosAlpha, double[] tanPhi,
        double[] lever, double[] normalLever, double pullMoment, double driving) {
        double resisting = pullMoment, denominator = driving;
        for (int i = 0; i < slices.length; i++) {
            double l = width / cosAlpha[i];
            resisting += (slices[i][8] * l + (normal[i] - slices[i][7] * l) * tanPhi[i]) * lever[i];
            denominator += normal[i] * normalLever[i];
        }
        return resisting / denominator;
    }

    /**
     * Perturbation method: N = V cos(alpha) (lambda + mu tan(alpha)); for a given F the two force equations give
     * lambda and mu, and F is the root of the moment equation, sought around a first value.
     * @param external resultant x, y and moment (counterclockwise, about the axis) of the external forces, then those
     *        of the reinforcements' pulls
     * @return F, lambda, mu, or null if the equations have no solution
     */
    private static double[] perturbations(double[][] slices, double[] vertical, double width, double[] cosAlpha, double[] sinAlpha,
        double[] tanPhi, double[] ex, double[] ey, double[] lever, double[] normalLever, double d, double[] external, double first) {
        java.util.function.DoubleFunction<double[]> residual = f -> {
            // équations des forces : a λ + b µ = r (deux composantes), puis résidu de l'équation des moments
            double a1 = 0, b1 = 0, r1 = -external[0] - external[3] / f, a2 = 0, b2 = 0, r2 = -external[1] - external[4] / f;
            double am = 0, bm = 0, rm = -external[2] - external[5] / f;
            for (int i = 0; i < slices.length; i++) {
                double l = width / cosAlpha[i], na = vertical[i] * cosAlpha[i], nb = na * sinAlpha[i] / cosAlpha[i];
                double nx = -ey[i], ny = ex[i], sx = d * ex[i], sy = d * ey[i];
                double gx = nx - tanPhi[i] / f * sx, gy = ny - tanPhi[i] / f * sy, gm = d * normalLever[i] - tanPhi[i] / f * d * lever[i];
                double free = (slices[i][8] * l - slices[i][7] * l * tanPhi[i]) / f;
                a1 += na * gx;
                b1 += nb * gx;
                r1 += free * sx;
                a2 += na * gy;
                b2 += nb * gy;
                r2 += free * sy;
                am += na * gm;
                bm += nb * gm;
                rm += free * d * lever[i];
            }
            double det = a1 * b2 - a2 * b1;
            if (det == 0) {
                return null;
            }
            double lambda = (r1 * b2 - r2 * b1) / det, mu = (a1 * r2 - a2 * r1) / det;
            return new double[] { am * lambda + bm * mu - rm, lambda, mu };
        };
        // encadrement de la racine en s'éloignant de la première valeur de part et d'autre, puis dichotomie
        double[] previousUp = residual.apply(first), previousDown = previousUp, atLow = null;
        double up = first, down = first, low = Double.NaN, high = Double.NaN;
        for (int i = 0; i < 40 && Double.isNaN(low); i++) {
            double[] next = residual.apply(up * 1.25);
            if (next != null && previousUp != null && Math.signum(next[0]) != Math.signum(previousUp[0])) {
                low = up;
                high = up * 1.25;
                atLow = previousUp;
                break;
            }
            up *= 1.25;
            previousUp = next;
            next = residual.apply(down / 1.25);
            if (next != null && previousDown != null && Math.signum(next[0]) != Math.signum(previousDown[0])) {
                low = down / 1.25;
                high = down;
                atLow = next;
            }
            down /= 1.25;
            previousDown = next;
        }
        if (atLow == null) {
            return null;
        }
        double[] middle = atLow;
        for (int i = 0; i < 100 && high - low > 1e-12 * high; i++) {
            double f = (low + high) / 2;
            middle = residual.apply(f);
            if (middle == null) {
                return null;
            }
            if (Math.signum(middle[0]) == Math.signum(atLow[0])) {
                low = f;
                atLow = middle;
            } else {
                high = f;
            }
        }
        return new double[] { (low + high) / 2, middle[1], middle[2] };
    }
}
