/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its yield design, by the
 * kinematic approach on rigid rotation mechanisms bounded by a log spiral.
 *
 * Entry points: the input interval (its two points brought onto the ground, at the nearest point) cut into equal
 * lengths along the ground; exit points: the output interval, likewise. For each entry and exit point and each centre
 * angle (the situation's single angle, or the scan's steps over a half-turn, 0 and 180 degrees left out), the spiral
 * runs from one point to the other around a pole, piece by piece: r grows by exp(tan(phi) / XF dtheta) with the
 * friction angle of the layer that it crosses (construction points where it changes layer), the pole being moved
 * (Newton) until the spiral ends on the other point within the accuracy on the radius. The mass above the spiral
 * turns about the pole in the direction where the driving power is positive (from the entry down to the exit for a
 * slope under its own weight). With omega = 1:
 *
 *   Gamma = (sum(c / XF r^2 dtheta) + Pq- + Pt) / (Pw + Pq+ + sum(u r^2 tan(phi) / XF dtheta))
 *
 * the power that the soil can resist (cohesion along the spiral; friction dissipates nothing when the velocity jump
 * makes the friction angle with the spiral), with that of the loads that oppose the motion (Pq-: the earth-pressure
 * wizard's loads on a wall, for instance) and of the reinforcements that the spiral cuts (Pt: Tr / (spacing x
 * gammaPl) along their axis, as in StabilityCore), over the driving power of the weights and seismic forces of the
 * mass (Pw), of the loads that drive it (Pq+) and of the pore pressures along the spiral. Gamma of the soil alone, with the loads and with everything
 * is given for each spiral. With XF imposed F = Gamma; with XF sought, the XF for which the least Gamma is 1 (within
 * 1e-2, five rounds at most) is sought on the most critical mechanisms (bracketing, then halving), the complete
 * search being done again with it, and each spiral gives F = XF x Gamma, the critical one about XF.
 * Spirals whose abscissas don't run one way, that reach the substratum or leave the model are left out.
 */
package standin;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.StabilityCore.Polyline;

/** Yield design of the engine stand-in: log spirals of a situation. */
public final class SpiralCore {

    /** Number of the most critical mechanisms on which XF is sought between two complete searches. */
    private static final int CANDIDATES = 20;

    /** Steps of the scan of the centre angle, by rank of the situation's scan type (0: single spiral). */
    private static final double[] SCAN_STEPS = { 0., 10., 5., 2.5 };

    /** A computed spiral. */
    public static final class Spiral {
        /** Pole (x, y). */
        double[] pole;
        /** Centre angle (degrees). */
        double angle;
        /** Points (x, y) from the entry to the exit: entry, construction points, exit. */
        double[][] points;
        /** Gamma of the soil alone, with the loads, with everything. */
        double soilF, loadF, totalF;
        /** Driving power (for a unit rotation). */
        double drivingMoment;
        /** Accuracy reached on the radius. */
        double accuracy;
        /** Reinforcement tensions: rank, tension. */
        final List<double[]> tensions = new ArrayList<>();
    }

    /** Receives the progress of the search. */
    interface Progress {
        /**
         * @param iteration rank of the iteration on XF
         * @param percent percentage of the iteration
         * @param convergence distance of the critical Gamma to 1
         * @param xf current XF
         */
        void report(int iteration, double percent, double convergence, double xf) throws IOException;
    }

    private SpiralCore() {
    }

    /**
     * Computes the spirals of a situation.
     * @param job the calculation
     * @param progress receives the progress
     * @return the spirals
     */
    static List<Spiral> search(SocketMode.Job job, Progress progress) throws IOException {
        double[][] entries = divide(job.model.surface, job.intervals, 0, job.inputDivisions);
        double[][] exits = divide(job.model.surface, job.intervals, 4, job.outputDivisions);
        List<Double> angles = new ArrayList<>();
        double step = SCAN_STEPS[Math.max(0, Math.min(SCAN_STEPS.length - 1, job.scanType))];
        if (step == 0) {
            angles.add(job.centerAngle);
        }
        for (double angle = step; step > 0 && angle < 180 - 1e-9; angle += step) {
            angles.add(angle);
        }
        double xf = job.xf > 0 ? job.xf : 1.;
        List<Spiral> spirals = all(job, entries, exits, angles, xf, 0, progress);
        for (int iteration = 1; job.xfAutomatic && iteration <= 5 && !spirals.isEmpty(); iteration++) {
            spirals.sort((a, b) -> Double.compare(a.totalF, b.totalF));
            if (Math.abs(spirals.get(0).totalF - 1) < 1e-2) {
                break;
            }
            xf = root(job, spirals.subList(0, Math.min(CANDIDATES, spirals.size())), xf, spirals.get(0).totalF);
            spirals = all(job, entries, exits, angles, xf, iteration, progress);
        }
        for (Spiral spiral : job.xfAutomatic ? spirals : List.<Spiral>of()) {
            spiral.soilF *= xf;
            spiral.loadF *= xf;
            spiral.totalF *= xf;
        }
        return spirals;
    }

    /** The spirals of every entry, exit and angle for an XF; reports the progress of the iteration. */
    private static List<Spiral> all(SocketMode.Job job, double[][] entries, double[][] exits, List<Double> angles, double xf,
        int iteration, Progress progress) throws IOException {
        List<Spiral> spirals = new ArrayList<>();
        int done = 0, total = entries.length * exits.length * angles.size(), lastPercent = -1;
        double critical = Double.POSITIVE_INFINITY;
        for (double[] entry : entries) {
            for (double[] exit : exits) {
                for (double angle : angles) {
                    Spiral spiral = mechanism(job, entry, exit, angle, xf);
                    if (spiral != null) {
                        spirals.add(spiral);
                        critical = Math.min(critical, spiral.totalF);
                    }
                    int percent = (int) (100. * ++done / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress.report(iteration, percent, Math.abs(critical - 1), xf);
                    }
                }
            }
        }
        return spirals;
    }

    /**
     * The XF for which the least Gamma of the most critical mechanisms is 1: bracketed from the current XF, then
     * halved on a logarithmic scale.
     * @param candidates the most critical spirals at the current XF
     * @param xf the current XF
     * @param critical their least Gamma
     * @return the new XF
     */
    private static double root(SocketMode.Job job, List<Spiral> candidates, double xf, double critical) {
        java.util.function.DoubleUnaryOperator excess = x -> {
            double least = Double.POSITIVE_INFINITY;
            for (Spiral candidate : candidates) {
                Spiral spiral = mechanism(job, candidate.points[0], candidate.points[candidate.points.length - 1], candidate.angle, x);
                least = spiral == null ? least : Math.min(least, spiral.totalF);
            }
            return least - 1;
        };
        double low = xf, high = xf, factor = critical > 1 ? 1.5 : 1 / 1.5;
        for (int i = 0; i < 40 && (critical > 1 ? excess.applyAsDouble(high) > 0 : excess.applyAsDouble(low) < 0); i++) {
            low = critical > 1 ? high : low * factor;
            high = critical > 1 ? high * factor : low / factor;
        }
        for (int i = 0; i < 40 && high / low > 1 + 1e-6; i++) {
            double middle = Math.sqrt(low * high), value = excess.applyAsDouble(middle);
            if (Math.abs(value) < 1e-4) {
                return middle;
            }
            if (value > 0) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return Math.sqrt(low * high);
    }

    /**
     * Points of an interval of the ground: its two points brought onto the ground, then the path along the ground
     * between them cut into equal lengths.
     * @param surface the ground, from left to right
     * @param intervals the interval points (left x, y, right x, y of the input, then of the output)
     * @param offset 0 for the input interval, 4 for the output one
     * @param divisions number of parts
     * @return the divisions + 1 points, from left to right
     */
    static double[][] divide(double[][] surface, double[] intervals, int offset, int divisions) {
        double[] left = project(surface, intervals[offset], intervals[offset + 1]);
        double[] right = project(surface, intervals[offset + 2], intervals[offset + 3]);
        List<double[]> path = new ArrayList<>();
        path.add(left);
        int first = -1, last = -1;
        for (int i = surface.length - 2; i >= 0 && first < 0; i--) {
            first = onSegment(surface, i, left) ? i : -1;
        }
        for (int i = 0; i < surface.length - 1 && last < 0; i++) {
            last = onSegment(surface, i, right) ? i : -1;
        }
        for (int i = first; i >= 0 && i < last; i++) {
            path.add(surface[i + 1]);
        }
        path.add(right);
        double length = 0.;
        for (int i = 1; i < path.size(); i++) {
            length += distance(path.get(i - 1), path.get(i));
        }
        double[][] points = new double[Math.max(0, divisions) + 1][];
        int leg = 0;
        double legStart = 0.;
        for (int k = 0; k < points.length; k++) {
            double location = divisions <= 0 ? 0. : length * k / divisions;
            while (leg < path.size() - 2 && legStart + distance(path.get(leg), path.get(leg + 1)) < location) {
                legStart += distance(path.get(leg), path.get(leg + 1));
                leg++;
            }
            double[] start = path.get(leg), end = path.get(leg + 1);
            double legLength = distance(start, end);
            double ratio = legLength == 0. ? 0. : Math.min(1., (location - legStart) / legLength);
            points[k] = new double[] { start[0] + ratio * (end[0] - start[0]), start[1] + ratio * (end[1] - start[1]) };
        }
        return points;
    }

    /** Distance between two points, computed as java.awt.geom.Point2D computes it. */
    private static double distance(double[] a, double[] b) {
        double dx = a[0] - b[0], dy = a[1] - b[1];
        return Math.sqrt(dx * dx + dy * dy);
    }

    /** True if a point lies on a segment of the ground. */
    private static boolean onSegment(double[][] surface, int i, double[] point) {
        double[] a = surface[i], b = surface[i + 1];
        return java.awt.geom.Line2D.ptSegDist(a[0], a[1], b[0], b[1], point[0], point[1]) < 1e-9;
    }

    /** The point of the ground nearest to a point. */
    private static double[] project(double[][] surface, double x, double y) {
        double[] best = surface[0];
        double bestDistance = Double.POSITIVE_INFINITY;
        for (int i = 1; i < surface.length; i++) {
            double[] a = surface[i - 1], b = surface[i];
            double distance = java.awt.geom.Line2D.ptSegDist(a[0], a[1], b[0], b[1], x, y);
            if (distance < bestDistance) {
                double dx = b[0] - a[0], dy = b[1] - a[1], length2 = dx * dx + dy * dy;
                double t = length2 == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / length2));
                best = new double[] { a[0] + t * dx, a[1] + t * dy };
                bestDistance = distance;
            }
        }
        return best;
    }

    /**
     * The mechanism of a spiral between an entry and an exit point: the mass turns from the entry towards the exit, or
     * the other way when only that way is driven.
     * @return the spiral, points from the entry to the exit, or null if it has no Gamma
     */
    static Spiral mechanism(SocketMode.Job job, double[] entry, double[] exit, double angle, double xf) {
        if (Math.abs(entry[0] - exit[0]) < 1e-9) {
            return null;
        }
        Spiral spiral = turn(job, entry, exit, angle, xf);
        if (spiral == null) {
            spiral = turn(job, exit, entry, angle, xf);
            if (spiral != null) {
                for (int i = 0, j = spiral.points.length - 1; i < j; i++, j--) {
                    double[] point = spiral.points[i];
                    spiral.points[i] = spiral.points[j];
                    spiral.points[j] = point;
                }
            }
        }
        return spiral;
    }

    /** A spiral built from a start point around a pole: its points, end, dissipated power and pore pressure power. */
    private static final class Path {
        final List<double[]> points = new ArrayList<>();
        double[] end;
        double dissipation, water;
    }

    /** The mass that turns from a start point towards an end point, null if it is not driven that way. */
    private static Spiral turn(SocketMode.Job job, double[] start, double[] end, double angle, double xf) {
        SlopeModel model = job.model;
        double theta = Math.toRadians(angle), sense = Math.signum(end[0] - start[0]);
        double chord = distance(start, end);
        if (!(theta > 0) || chord == 0) {
            return null;
        }
        // pôle sur l'arc d'où la corde est vue sous l'angle au centre, du côté où la masse tourne ; cherché le long de
        // l'arc jusqu'à ce que la spirale finisse sur le point visé (à la précision près)
        double ux = (end[0] - start[0]) / chord, uy = (end[1] - start[1]) / chord, nx = -sense * uy, ny = sense * ux;
        double mx = (start[0] + end[0]) / 2, my = (start[1] + end[1]) / 2, offset = chord / 2 / Math.tan(theta);
        double[] centre = { mx + offset * nx, my + offset * ny };
        double radius = chord / 2 / Math.sin(theta), from = Math.atan2(start[1] - centre[1], start[0] - centre[0]);
        double sweep = Math.IEEEremainder(Math.atan2(end[1] - centre[1], end[0] - centre[0]) - from, 2 * Math.PI);
        if ((Math.cos(from + sweep / 2) * radius + centre[0] - mx) * nx + (Math.sin(from + sweep / 2) * radius + centre[1] - my) * ny < 0) {
            sweep -= 2 * Math.PI * Math.signum(sweep);
        }
        double accuracy = job.accuracy > 0 ? job.accuracy : 0.01;
        double[] low = { 0.02, 0 }, high = { 0.98, 0 };
        Path path = null;
        double[] pole = null;
        for (double[] bound : new double[][] { low, high }) {
            pole = onArc(centre, radius, from, sweep, bound[0]);
            bound[1] = distance(build(model, pole, start, theta, sense, xf).end, pole) - distance(end, pole);
        }
        // près du départ la spirale finit avant le point visé (rayon trop petit), près de l'arrivée au-delà : fausse
        // position (Illinois) entre les deux
        if (!(low[1] < 0 && high[1] > 0)) {
            return null;
        }
        for (int iteration = 0, side = 0; iteration < 60; iteration++) {
            double f = high[0] - high[1] * (high[0] - low[0]) / (high[1] - low[1]);
            pole = onArc(centre, radius, from, sweep, f);
            path = build(model, pole, start, theta, sense, xf);
            double miss = distance(path.end, pole) - distance(end, pole);
            if (Math.abs(miss) <= accuracy || high[0] - low[0] < 1e-12) {
                break;
            }
            double[] kept = miss < 0 ? high : low;
            if (side == (miss < 0 ? -1 : 1)) {
                kept[1] /= 2;
            }
            side = miss < 0 ? -1 : 1;
            if (miss < 0) {
                low[0] = f;
                low[1] = miss;
            } else {
                high[0] = f;
                high[1] = miss;
            }
        }
        // la spirale reste dans le sol, entre le terrain et le fond du modèle, et finit sur le point visé
        boolean valid = distance(path.end, end) <= 10 * accuracy;
        for (double[] point : path.points) {
            double ground = model.groundY(point[0]);
            valid &= !Double.isNaN(ground) && point[1] <= ground + 1e-2 * chord && point[1] >= model.bottomY(point[0]) - 1e-6;
        }
        if (!valid) {
            return null;
        }
        // la spirale finit au point visé : la masse est celle qui est au-dessus d'elle
        double reached = distance(path.end, end);
        path.points.set(path.points.size() - 1, end.clone());
        double[][] points = path.points.stream().map(point -> new double[] { point[0], point[1] }).toArray(double[][]::new);
        for (int i = 1; i < points.length; i++) {
            if (!(sense * (points[i][0] - points[i - 1][0]) > 0)) {
                return null;
            }
        }
        Polyline base = new Polyline(points);
        double[] span = { base.points[0][0], base.points[base.points.length - 1][0] };
        Spiral spiral = new Spiral();
        // puissances motrice et résistante des surcharges : sans, puis avec elles
        double[] powers = new double[2], resisting = new double[2];
        for (int k = 0; k < 2; k++) {
            StabilityCore.Mass mass = StabilityCore.cut(model, base, span, pole, k > 0);
            double driving = sense * mass.moment + mass.seismicMoment + path.water;
            for (double moment : mass.loadMoments) {
                driving -= Math.min(0., sense * moment);
                resisting[k] -= Math.min(0., sense * moment);
            }
            if (!(driving > 0)) {
                return null;
            }
            powers[k] = driving;
        }
        double pulls = 0.;
        for (double[] pull : StabilityCore.pulls(model, base, span)) {
            pulls -= sense * ((pull[1] - pole[0]) * pull[4] - (pull[2] - pole[1]) * pull[3]);
            spiral.tensions.add(new double[] { pull[0], pull[5] });
        }
        spiral.pole = pole;
        spiral.angle = angle;
        List<double[]> construction = new ArrayList<>();
        construction.add(start.clone());
        for (int i = 1; i < path.points.size() - 1; i++) {
            if (path.points.get(i)[2] != 0) {
                construction.add(new double[] { path.points.get(i)[0], path.points.get(i)[1] });
            }
        }
        construction.add(end.clone());
        spiral.points = construction.toArray(double[][]::new);
        spiral.soilF = path.dissipation / powers[0];
        spiral.loadF = (path.dissipation + resisting[1]) / powers[1];
        spiral.totalF = (path.dissipation + resisting[1] + pulls) / powers[1];
        spiral.drivingMoment = powers[1];
        spiral.accuracy = reached <= accuracy ? job.accuracy : reached;
        return spiral;
    }

    /** The point of an arc at a fraction of its sweep. */
    private static double[] onArc(double[] centre, double radius, double from, double sweep, double fraction) {
        return new double[] { centre[0] + radius * Math.cos(from + fraction * sweep), centre[1] + radius * Math.sin(from + fraction * sweep) };
    }

    /**
     * Builds a spiral from a start point around a pole, turning by an angle in a sense, piece by piece with the layers
     * that it crosses: each piece grows exactly with its layer's friction angle, the ends of the pieces (where the
     * spiral changes layer) being sought within the steps; out of the soil it keeps the growth of the last layer, and
     * dissipates nothing.
     * @return its points (x, y, 1 where it changes layer, else 0), its end, and the powers along it
     */
    private static Path build(SlopeModel model, double[] pole, double[] start, double theta, double sense, double xf) {
        Path path = new Path();
        int steps = Math.max(20, (int) Math.ceil(Math.toDegrees(theta) / 2));
        double delta = theta / steps, alpha = Math.atan2(start[1] - pole[1], start[0] - pole[0]), r = distance(start, pole);
        path.points.add(new double[] { start[0], start[1], 0 });
        // la couche sous le point de départ, sur le terrain, puis celle du milieu du premier pas
        SlopeModel.Layer current = model.layerAt(start[0], start[1] - 1e-6 * r);
        current = current != null ? current : layer(model, pole, alpha + sense * delta / 2, r);
        for (int k = 0; k < steps; k++) {
            double rest = delta, growth = growth(current, xf);
            SlopeModel.Layer after = layer(model, pole, alpha + sense * delta, r * Math.exp(growth * delta));
            if (after != null && after != current) {
                // limite de couche dans le pas : la spirale y change de croissance
                double low = 0., high = delta;
                for (int i = 0; i < 30; i++) {
                    double middle = (low + high) / 2;
                    SlopeModel.Layer before = layer(model, pole, alpha + sense * middle, r * Math.exp(growth * middle));
                    if (before == current || before == null) {
                        low = middle;
                    } else {
                        high = middle;
                    }
                }
                r = piece(model, path, pole, alpha, r, high, sense, current, xf);
                alpha += sense * high;
                path.points.add(new double[] { pole[0] + r * Math.cos(alpha), pole[1] + r * Math.sin(alpha), 1 });
                rest -= high;
                current = after;
            }
            r = piece(model, path, pole, alpha, r, rest, sense, current, xf);
            alpha += sense * rest;
            path.points.add(new double[] { pole[0] + r * Math.cos(alpha), pole[1] + r * Math.sin(alpha), 0 });
        }
        path.end = path.points.get(path.points.size() - 1);
        return path;
    }

    /** tan(phi) / XF of a layer, 0 outside the soil. */
    private static double growth(SlopeModel.Layer layer, double xf) {
        return layer == null ? 0. : Math.tan(Math.toRadians(layer.phi)) / xf;
    }

    /** The layer at a point given around the pole. */
    private static SlopeModel.Layer layer(SlopeModel model, double[] pole, double alpha, double r) {
        return model.layerAt(pole[0] + r * Math.cos(alpha), pole[1] + r * Math.sin(alpha));
    }

    /**
     * A piece of spiral in one layer: adds its dissipated power (cohesion) and the power of the pore pressures at its
     * middle.
     * @return the radius at its end
     */
    private static double piece(SlopeModel model, Path path, double[] pole, double alpha, double r, double angle, double sense,
        SlopeModel.Layer layer, double xf) {
        double t = growth(layer, xf);
        if (layer != null && angle > 0) {
            double x = pole[0] + r * Math.exp(t * angle / 2) * Math.cos(alpha + sense * angle / 2);
            double y = pole[1] + r * Math.exp(t * angle / 2) * Math.sin(alpha + sense * angle / 2);
            double squares = t == 0 ? r * r * angle : r * r * (Math.exp(2 * t * angle) - 1) / (2 * t);
            double ground = model.groundY(x);
            if (y < ground) {
                double u = model.porePressure(x, y) + layer.ru * model.soilColumnWeight(x, y, ground);
                path.dissipation += layer.cohesion / xf * squares;
                path.water += u * t * squares;
            }
        }
        return r * Math.exp(t * angle);
    }
}
