/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): its wall calculations, in
 * the older file-driven mode (Ta2Mode), on the slope model read from the .ta2 (SlopeModel) and the wall's data that
 * follow it (written by evrilio.talren.file.TA2WallEncoder, read by read()).
 *
 * Earth pressures (talren.fic's second line "<ACTIVE_EARTH_PRESSURE|PASSIVE_EARTH_PRESSURE> <action rank or -1>
 * <cohesion neutralized>"): the limit-equilibrium pressure on the fictitious plane of that side (active: upstream,
 * the soil on its left; passive: downstream, the soil on its right), cut at the changes of layer and into legs no
 * longer than the side's maximal step. At a point, with the layer just outside the plane (unit weight, c, phi),
 * the vertical stress of the soil column up to the ground (and of the free water above it), the pore pressure u of
 * the water table and Coulomb's coefficient K (wall friction delta = the side's delta/phi ratio times phi, on the
 * wall or in the soil; plane inclination theta from the vertical; ground slope beta next to the plane's top):
 *   active   p = cos(theta) max(0, Ka (sigma_v - u) - 2 c sqrt(Ka)),  passive   p = cos(theta) (Kp (sigma_v - u) + 2 c sqrt(Kp)),
 * the total pressure being p + u. For an action (rank >= 0), only the pressure due to its loads on that side:
 * K times the vertical stress that a load brings, spread between the depths a tan(phi) and b tan(45 +- phi/2) below
 * the load (a, b: nearest and farthest horizontal distances of the load from the plane's top; a line load Q gives
 * Q over that band). Written to <path>.pou: the count of legs, then per leg, from the top down,
 * "xTop yTop xBottom yBottom" then raw "soilTop soilBottom totalTop totalBottom inclination" then the same five
 * smoothed (values at a joint averaged with the next leg's). The inclination is the direction (degrees) of the
 * force of the wall on the soil.
 *
 * Wall calculation (no second line): the characteristic torsors of the wall's own actions and of the external
 * actions about the middle O of the wall's base (V downward, H downstream, M clockwise), from the situation's
 * diagrams (on a side computed directly, the missing ones are computed as above), the standard combinations
 * of the situation's partial coefficients and, per combination, the design forces on the base and the checks of
 * eccentricity and sliding. Written to <path>.mur, one line per item:
 *   T force Vk Hk Mk x y                     force: WM WS WSA PA PB PW WW PWA WWA PWBASE
 *   A action W|N|F Vk Hk Mk x y              external action: loads on the wall, loads between the wall and the
 *                                            fictitious planes, loads beyond them (through the action's diagrams)
 *   C number limitState type character gWm gWs gWsa gP gB gPw gWw gPwa gWwa gPwbase
 *   K number action gamma psi psiType|-      term of an external action in combination "number"
 *   R number HD VD MD X Y RHD RPD EB ELIM UF_REVERSAL UF_SLIDING
 * Combinations: ultimate fundamental ones with the unfavourable coefficients then with the favourable ones, and a
 * characteristic serviceability one (all coefficients 1), each with one variable action at a time as the leading
 * one (identical combinations kept once). Checks: eccentricity e = MD / VD against ELIM = 7B/15 (ultimate) or B/4
 * (serviceability), B the base width; sliding resistance RHD = (VD tan(phi) + c (B - 2|e|)) / 1.1 with the layer
 * under the base; RPD the design horizontal passive force.
 */
package standin;

import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/** Wall calculations of the engine stand-in. */
final class WallCore {

    /** Mark that opens (and closes) the wall's data. */
    static final int WALL_MARK = 0x4D555236;

    /** Number of the wall's own actions, in the order of the coefficients. */
    private static final String[] FORCES = { "WM", "WS", "WSA", "PA", "PB", "PW", "WW", "PWA", "WWA", "PWBASE" };

    /** Small offset from the planes and the base into the soil. */
    private static final double EPSILON = 1e-6;

    /** Partial factor of the sliding resistance. */
    private static final double GAMMA_R_H = 1.1;

    /** A side of the wall: its fictitious plane and the parameters of its pressures. */
    static final class Side {
        /** Vertices of the plane, from the bottom up. */
        double[][] plane = new double[0][];
        /** Per segment of the plane: true if it lies on the wall. */
        boolean[] onWall = new boolean[0];
        double wallFactor;
        double soilFactor;
        double step;
        boolean enabled;
        /** True if the pressures of this side are computed (diagrams not given are computed by the calculation). */
        boolean direct;
        boolean cohesionNeutralized;
    }

    /** An external action: its loads (kind 0 distributed: x1 y1 q1 x2 y2 q2 angle; 1 line: x y q angle; 2 moment: x y m). */
    static final class Action {
        int identifier;
        boolean variable;
        boolean enabled;
        double unfavourable;
        double favourable;
        final List<double[]> loads = new ArrayList<>();
        final List<Integer> kinds = new ArrayList<>();
    }

    /** A diagram of the situation, legs of "xTop yTop qTop xBottom yBottom qBottom inclination". */
    static final class Diagram {
        boolean passive;
        int action;
        final List<double[]> legs = new ArrayList<>();
    }

    /** The wall's data. */
    static final class Wall {
        final List<double[][]> faces = new ArrayList<>();
        final List<Double> faceWeights = new ArrayList<>();
        double[] base = new double[4];
        double veilX;
        /** True to take the smoothed values of the computed diagrams. */
        boolean smoothed;
        final Side active = new Side();
        final Side passive = new Side();
        final List<Action> actions = new ArrayList<>();
        final double[][] coefficients = new double[FORCES.length][2];
        final List<Diagram> diagrams = new ArrayList<>();
    }

    /** Sums of forces as a torsor about a point. */
    private static final class Torsor {
        private final double ox, oy;
        double fx, fy, m, px, py, w;

        Torsor(double ox, double oy) {
            this.ox = ox;
            this.oy = oy;
        }

        /** Adds the force (fx, fy) applied at (x, y). */
        void add(double forceX, double forceY, double x, double y) {
            fx += forceX;
            fy += forceY;
            m -= (x - ox) * forceY - (y - oy) * forceX;
            double weight = Math.hypot(forceX, forceY);
            px += weight * x;
            py += weight * y;
            w += weight;
        }

        void add(Torsor other, double factor) {
            fx += factor * other.fx;
            fy += factor * other.fy;
            m += factor * other.m;
        }

        boolean isEmpty() {
            return w == 0 && m == 0;
        }

        String line() {
            return num(-fy) + " " + num(fx) + " " + num(m) + " " + num(w == 0 ? ox : px / w) + " " + num(w == 0 ? oy : py / w);
        }
    }

    private WallCore() {
    }

    /**
     * Reads the wall's data, after its opening mark.
     * @param in the input
     * @return the wall
     * @throws IOException if the data can't be read
     */
    static Wall read(DataInputStream in) throws IOException {
        Wall wall = new Wall();
        int faceCount = in.readInt();
        for (int i = 0; i < faceCount; i++) {
            wall.faceWeights.add(in.readDouble());
            wall.faces.add(points(in));
        }
        for (int i = 0; i < 4; i++) {
            wall.base[i] = in.readDouble();
        }
        wall.veilX = in.readDouble();
        wall.smoothed = in.readInt() != 0;
        for (Side side : new Side[] { wall.active, wall.passive }) {
            side.enabled = in.readInt() != 0;
            side.direct = in.readInt() != 0;
            side.cohesionNeutralized = in.readInt() != 0;
            side.plane = points(in);
            side.onWall = new boolean[Math.max(0, side.plane.length - 1)];
            for (int i = 0; i < side.onWall.length; i++) {
                side.onWall[i] = in.readInt() != 0;
            }
            side.wallFactor = in.readDouble();
            side.soilFactor = in.readDouble();
            side.step = in.readDouble();
        }
        int actionCount = in.readInt();
        for (int i = 0; i < actionCount; i++) {
            Action action = new Action();
            action.identifier = in.readInt();
            action.variable = in.readInt() != 0;
            action.enabled = in.readInt() != 0;
            action.unfavourable = in.readDouble();
            action.favourable = in.readDouble();
            int loadCount = in.readInt();
            for (int j = 0; j < loadCount; j++) {
                int kind = in.readInt();
                double[] values = new double[kind == 0 ? 7 : kind == 1 ? 4 : 3];
                for (int k = 0; k < values.length; k++) {
                    values[k] = in.readDouble();
                }
                action.kinds.add(kind);
                action.loads.add(values);
            }
            wall.actions.add(action);
        }
        for (double[] coefficient : wall.coefficients) {
            coefficient[0] = in.readDouble();
            coefficient[1] = in.readDouble();
        }
        int diagramCount = in.readInt();
        for (int i = 0; i < diagramCount; i++) {
            Diagram diagram = new Diagram();
            diagram.passive = in.readInt() != 0;
            diagram.action = in.readInt();
            int legCount = in.readInt();
            for (int j = 0; j < legCount; j++) {
                double[] leg = new double[7];
                for (int k = 0; k < 7; k++) {
                    leg[k] = in.readDouble();
                }
                diagram.legs.add(leg);
            }
            wall.diagrams.add(diagram);
        }
        if (in.readInt() != WALL_MARK) {
            throw new IOException("wall data: end mark missing");
        }
        return wall;
    }

    private static double[][] points(DataInputStream in) throws IOException {
        double[][] points = new double[in.readInt()][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new double[] { in.readDouble(), in.readDouble() };
        }
        return points;
    }

    /* Pressures on a fictitious plane */

    /**
     * Computes the earth pressures on a side of the wall.
     * @param model the slope model
     * @param wall the wall
     * @param passive true for the passive side
     * @param action the action whose pressure is computed, null for the soil alone
     * @param cohesionNeutralized true to take no cohesion
     * @return the legs, from the top down: xTop yTop xBottom yBottom, 5 raw values, 5 smoothed values
     */
    static List<double[]> earthPressures(SlopeModel model, Wall wall, boolean passive, Action action, boolean cohesionNeutralized) {
        Side side = passive ? wall.passive : wall.active;
        double s = passive ? 1 : -1;
        List<double[]> legs = new ArrayList<>();
        if (side.plane.length < 2) {
            return legs;
        }
        double[] top = side.plane[side.plane.length - 1];
        double height = top[1] - side.plane[0][1];
        double run = Math.max(1., height);
        double rise = model.groundY(top[0] + s * run) - model.groundY(top[0] + s * EPSILON);
        double beta = Double.isNaN(rise) ? 0 : Math.toDegrees(Math.atan2(rise, run));
        for (int i = 0; i < side.plane.length - 1; i++) {
            double[] a = side.plane[i], b = side.plane[i + 1];
            double dx = b[0] - a[0], dy = b[1] - a[1], length = Math.hypot(dx, dy);
            if (length < EPSILON) {
                continue;
            }
            double theta = Math.toDegrees(passive ? Math.atan2(-dx, dy) : Math.atan2(dx, dy));
            double normal = Math.toDegrees(passive ? Math.atan2(dx, -dy) : Math.atan2(-dx, dy));
            double factor = side.onWall[i] ? side.wallFactor : side.soilFactor;
            List<Double> cuts = layerChanges(model, a, b, s);
            for (int j = 0; j + 1 < cuts.size(); j++) {
                double t0 = cuts.get(j), t1 = cuts.get(j + 1);
                int count = Math.max(1, (int) Math.ceil((t1 - t0) * length / side.step - 1e-6));
                for (int k = 0; k < count; k++) {
                    double u0 = t0 + (t1 - t0) * k / count, u1 = t0 + (t1 - t0) * (k + 1) / count;
                    double[] low = { a[0] + u0 * dx, a[1] + u0 * dy }, high = { a[0] + u1 * dx, a[1] + u1 * dy };
                    double inside = Math.min(1e-4, (u1 - u0) * length / 4) / length;
                    double[] topValues = pressure(model, high[0] - inside * dx, high[1] - inside * dy, s, theta, factor, beta, passive, action,
                        cohesionNeutralized, top);
                    double[] bottomValues = pressure(model, low[0] + inside * dx, low[1] + inside * dy, s, theta, factor, beta, passive, action,
                        cohesionNeutralized, top);
                    double delta = factor * topValues[2];
                    double inclination = normalize(normal + (passive ? delta : -delta) + 180);
                    legs.add(0, new double[] { high[0], high[1], low[0], low[1], topValues[0], bottomValues[0], topValues[1], bottomValues[1],
                        inclination, topValues[0], bottomValues[0], topValues[1], bottomValues[1], inclination });
                }
            }
        }
        for (int i = 0; i + 1 < legs.size(); i++) {
            double[] upper = legs.get(i), lower = legs.get(i + 1);
            upper[10] = (upper[5] + lower[4]) / 2;
            upper[12] = (upper[7] + lower[6]) / 2;
            lower[9] = upper[10];
            lower[11] = upper[12];
        }
        return legs;
    }

    /** Fractions of a segment where the layer just outside the plane changes, with 0 and 1. */
    private static List<Double> layerChanges(SlopeModel model, double[] a, double[] b, double s) {
        List<Double> cuts = new ArrayList<>();
        cuts.add(0.);
        int samples = 400;
        SlopeModel.Layer previous = layer(model, a, b, 0.5 / samples, s);
        for (int i = 1; i < samples; i++) {
            double t = (i + 0.5) / samples;
            SlopeModel.Layer current = layer(model, a, b, t, s);
            if (current != previous) {
                double low = t - 1. / samples, high = t;
                while (high - low > 1e-9) {
                    double middle = (low + high) / 2;
                    if (layer(model, a, b, middle, s) == previous) {
                        low = middle;
                    } else {
                        high = middle;
                    }
                }
                cuts.add((low + high) / 2);
                previous = current;
            }
        }
        cuts.add(1.);
        return cuts;
    }

    private static SlopeModel.Layer layer(SlopeModel model, double[] a, double[] b, double t, double s) {
        return model.layerAt(a[0] + t * (b[0] - a[0]) + s * EPSILON, a[1] + t * (b[1] - a[1]));
    }

    /**
     * Pressure at a point of a plane.
     * @return {soil pressure, total pressure, friction angle of the layer}
     */
    private static double[] pressure(SlopeModel model, double x, double y, double s, double theta, double factor, double beta,
            boolean passive, Action action, boolean cohesionNeutralized, double[] top) {
        double xs = x + s * EPSILON;
        SlopeModel.Layer layer = model.layerAt(xs, y);
        double ground = model.groundY(xs);
        if (layer == null || Double.isNaN(ground) || y > ground) {
            return new double[] { 0, action == null ? model.porePressure(xs, y) : 0, 0 };
        }
        double phi = layer.phi;
        double k = coefficient(phi, factor * phi, theta, Math.min(beta, phi), passive);
        double cos = Math.cos(Math.toRadians(theta));
        if (action != null) {
            double p = k * cos * loadStress(model, action, x, y, top, s, phi, passive);
            return new double[] { p, p, phi };
        }
        double free = model.freeWaterLevel(xs);
        double sigma = model.soilColumnWeight(xs, y, ground) + (Double.isNaN(free) ? 0 : model.waterUnitWeight * (free - ground));
        double u = model.porePressure(xs, y);
        double effective = Math.max(0, sigma - u);
        double c = cohesionNeutralized ? 0 : layer.cohesion;
        double p = passive ? k * effective + 2 * c * Math.sqrt(k) : Math.max(0, k * effective - 2 * c * Math.sqrt(k));
        return new double[] { cos * p, cos * p + u, phi };
    }

    /**
     * Coulomb's coefficient.
     * @param phi friction angle
     * @param delta wall friction angle
     * @param theta inclination of the plane from the vertical, positive when its top moves away from the soil
     * @param beta ground slope, positive when it rises away from the plane
     * @param passive true for the passive coefficient
     */
    static double coefficient(double phi, double delta, double theta, double beta, boolean passive) {
        double f = Math.toRadians(phi), d = Math.toRadians(delta), t = Math.toRadians(theta), b = Math.toRadians(beta);
        double cosT = Math.cos(t);
        if (passive) {
            // Coulomb's passive coefficient grows without bound when the root nears 1 (large wall friction): capped
            double root = Math.sqrt(Math.max(0, Math.sin(f + d) * Math.sin(f + b) / (Math.cos(d - t) * Math.cos(b - t))));
            return Math.pow(Math.cos(f + t), 2) / (cosT * cosT * Math.cos(d - t) * Math.pow(1 - Math.min(root, 0.95), 2));
        }
        double root = Math.sqrt(Math.max(0, Math.sin(f + d) * Math.sin(f - b) / (Math.cos(d + t) * Math.cos(t - b))));
        return Math.pow(Math.cos(f - t), 2) / (cosT * cosT * Math.cos(d + t) * Math.pow(1 + root, 2));
    }

    /** Vertical stress that the loads of an action bring at a point of a plane. */
    private static double loadStress(SlopeModel model, Action action, double x, double y, double[] top, double s, double phi,
            boolean passive) {
        double spread = Math.tan(Math.toRadians(45 + (passive ? -phi : phi) / 2)), near = Math.tan(Math.toRadians(phi));
        double stress = 0;
        for (int i = 0; i < action.loads.size(); i++) {
            double[] load = action.loads.get(i);
            int kind = action.kinds.get(i);
            if (kind == 0) {
                double sin = Math.sin(Math.toRadians(load[6]));
                double x1 = Math.min(load[0], load[3]), x2 = Math.max(load[0], load[3]);
                double from = passive ? Math.max(x1, top[0]) : x1, to = passive ? x2 : Math.min(x2, top[0]);
                if (to <= from) {
                    continue;
                }
                double q = (along(load, from, 2) + along(load, to, 2)) / 2 * sin;
                double level = (along(load, from, 1) + along(load, to, 1)) / 2;
                double a = passive ? from - top[0] : top[0] - to, b = passive ? to - top[0] : top[0] - from;
                double depth = level - y;
                if (depth >= a * near && depth <= b * spread) {
                    stress += q;
                }
            } else if (kind == 1 && s * (load[0] - top[0]) >= 0) {
                double a = Math.abs(load[0] - top[0]);
                double depth = load[1] - y, band = a * (spread - near);
                if (band > EPSILON && depth >= a * near && depth <= a * spread) {
                    stress += load[2] * Math.sin(Math.toRadians(load[3])) / band;
                }
            }
        }
        return stress;
    }

    /** Value (1: ordinate, 2: intensity) of a distributed load at an abscissa. */
    private static double along(double[] load, double x, int value) {
        double x1 = load[0], x2 = load[3];
        double r = x2 == x1 ? 0 : (x - x1) / (x2 - x1);
        return value == 1 ? load[1] + r * (load[4] - load[1]) : load[2] + r * (load[5] - load[2]);
    }

    private static double normalize(double angle) {
        double a = angle % 360;
        return a > 180 ? a - 360 : a <= -180 ? a + 360 : a;
    }

    /**
     * Writes the legs of a diagram.
     * @param legs the legs
     * @param out the .pou file
     */
    static void writeLegs(List<double[]> legs, PrintWriter out) {
        out.println(legs.size());
        for (double[] leg : legs) {
            StringBuilder line = new StringBuilder();
            for (double value : leg) {
                line.append(line.length() == 0 ? "" : " ").append(num(value));
            }
            out.println(line);
        }
    }

    /* Wall calculation */

    /**
     * Computes the torsors, the combinations and their checks.
     * @param model the slope model
     * @param wall the wall
     * @param out the .mur file
     */
    static void wallCalculation(SlopeModel model, Wall wall, PrintWriter out) {
        double[] base = wall.base;
        double ox = (base[0] + base[2]) / 2, oy = (base[1] + base[3]) / 2;
        double width = Math.hypot(base[2] - base[0], base[3] - base[1]);
        Torsor[] forces = new Torsor[FORCES.length];
        for (int i = 0; i < forces.length; i++) {
            forces[i] = new Torsor(ox, oy);
        }
        // Poids du mur
        for (int i = 0; i < wall.faces.size(); i++) {
            double[] areaAndCentroid = areaAndCentroid(polygon(wall.faces.get(i)));
            forces[0].add(0, -wall.faceWeights.get(i) * areaAndCentroid[0], areaAndCentroid[1], areaAndCentroid[2]);
        }
        // Poids des terres sur la semelle, de part et d'autre du voile
        double xMin = Math.min(base[0], base[2]), xMax = Math.max(base[0], base[2]), yBase = Math.min(base[1], base[3]);
        double yTop = yBase + 1;
        for (double[] vertex : model.surface) {
            yTop = Math.max(yTop, vertex[1] + 1);
        }
        Area footing = new Area(new Rectangle2D.Double(xMin, yBase, xMax - xMin, yTop - yBase));
        for (double[][] face : wall.faces) {
            footing.subtract(new Area(polygon(face)));
        }
        for (SlopeModel.Zone zone : model.zones) {
            if (zone.layer < 0) {
                continue;
            }
            Path2D rings = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            for (double[][] ring : zone.rings) {
                rings.append(polygon(ring), false);
            }
            Area soil = new Area(rings);
            soil.intersect(footing);
            for (int downstream = 0; downstream < 2; downstream++) {
                Area part = new Area(soil);
                part.intersect(new Area(downstream == 0 ? new Rectangle2D.Double(xMin, yBase, wall.veilX - xMin, yTop - yBase)
                    : new Rectangle2D.Double(wall.veilX, yBase, xMax - wall.veilX, yTop - yBase)));
                double[] areaAndCentroid = areaAndCentroid(part);
                if (areaAndCentroid[0] > 0) {
                    forces[1 + downstream].add(0, -model.layers.get(zone.layer).gamma * areaAndCentroid[0], areaAndCentroid[1], areaAndCentroid[2]);
                }
            }
        }
        // Poussée et butée des terres seules
        List<Diagram> diagrams = diagrams(model, wall);
        for (Diagram diagram : diagrams) {
            if (diagram.action < 0 && (!diagram.passive || wall.passive.enabled)) {
                addDiagram(forces[diagram.passive ? 4 : 3], diagram);
            }
        }
        // Eau : pressions sur les plans fictifs, poids de l'eau libre sur la semelle, sous-pression
        addWaterPressure(model, wall.active, -1, forces[5]);
        addWaterPressure(model, wall.passive, 1, forces[7]);
        int steps = 100;
        for (int i = 0; i < steps; i++) {
            double x = xMin + (xMax - xMin) * (i + 0.5) / steps;
            double level = model.freeWaterLevel(x);
            double bottom = Math.max(model.groundY(x), wallTop(wall, x));
            if (!Double.isNaN(level) && level > bottom) {
                forces[x < wall.veilX ? 6 : 8].add(0, -model.waterUnitWeight * (level - bottom) * (xMax - xMin) / steps, x, (level + bottom) / 2);
            }
        }
        double u1 = model.porePressure(base[0], base[1] - EPSILON), u2 = model.porePressure(base[2], base[3] - EPSILON);
        if (u1 + u2 > 0) {
            double ratio = (u1 + 2 * u2) / (3 * (u1 + u2)), uplift = width * (u1 + u2) / 2;
            double nx = -(base[3] - base[1]) / width, ny = (base[2] - base[0]) / width;
            forces[9].add(uplift * nx, uplift * ny, base[0] + ratio * (base[2] - base[0]), base[1] + ratio * (base[3] - base[1]));
        }
        for (int i = 0; i < FORCES.length; i++) {
            out.println("T " + FORCES[i] + " " + forces[i].line());
        }
        // Actions extérieures
        double wallLeft = Double.POSITIVE_INFINITY, wallRight = Double.NEGATIVE_INFINITY;
        for (double[][] face : wall.faces) {
            for (double[] vertex : face) {
                wallLeft = Math.min(wallLeft, vertex[0]);
                wallRight = Math.max(wallRight, vertex[0]);
            }
        }
        double activeX = wall.active.plane.length > 0 ? wall.active.plane[wall.active.plane.length - 1][0] : wallLeft;
        double passiveX = wall.passive.plane.length > 0 ? wall.passive.plane[wall.passive.plane.length - 1][0] : wallRight;
        List<Action> actions = new ArrayList<>();
        List<Torsor[]> actionTorsors = new ArrayList<>();
        for (Action action : wall.actions) {
            if (!action.enabled) {
                continue;
            }
            Torsor[] torsors = { new Torsor(ox, oy), new Torsor(ox, oy), new Torsor(ox, oy) };
            for (int i = 0; i < action.loads.size(); i++) {
                addLoad(torsors[0], action.kinds.get(i), action.loads.get(i), wallLeft, wallRight);
                addLoad(torsors[1], action.kinds.get(i), action.loads.get(i), activeX, wallLeft);
                addLoad(torsors[1], action.kinds.get(i), action.loads.get(i), wallRight, passiveX);
            }
            for (Diagram diagram : diagrams) {
                if (diagram.action == action.identifier && (!diagram.passive || wall.passive.enabled)) {
                    addDiagram(torsors[2], diagram);
                }
            }
            String[] kinds = { "W", "N", "F" };
            for (int i = 0; i < 3; i++) {
                if (!torsors[i].isEmpty()) {
                    out.println("A " + action.identifier + " " + kinds[i] + " " + torsors[i].line());
                }
            }
            actions.add(action);
            actionTorsors.add(torsors);
        }
        // Combinaisons
        List<String> written = new ArrayList<>();
        SlopeModel.Layer foundation = model.layerAt(ox, oy - 1e-3);
        int number = 0;
        for (int kind = 0; kind < 3; kind++) {
            boolean serviceability = kind == 2;
            int column = kind == 1 ? 1 : 0;
            List<Action> leadings = new ArrayList<>();
            for (Action action : actions) {
                if (action.variable) {
                    leadings.add(action);
                }
            }
            if (leadings.isEmpty()) {
                leadings.add(null);
            }
            for (Action leading : leadings) {
                double[] gammas = new double[FORCES.length];
                StringBuilder key = new StringBuilder(kind == 2 ? "S" : "U");
                for (int i = 0; i < FORCES.length; i++) {
                    gammas[i] = serviceability ? 1 : wall.coefficients[i][column];
                    key.append(' ').append(gammas[i]);
                }
                double[] actionGammas = new double[actions.size()];
                for (int i = 0; i < actions.size(); i++) {
                    Action action = actions.get(i);
                    double gamma = serviceability ? 1 : column == 0 ? action.unfavourable : action.favourable;
                    actionGammas[i] = action.variable && action != leading ? 0 : gamma;
                    key.append(' ').append(actionGammas[i]);
                }
                if (written.contains(key.toString())) {
                    continue;
                }
                written.add(key.toString());
                number++;
                StringBuilder line = new StringBuilder("C " + number + (serviceability ? " SERVICEABILITY_LIMIT_STATE CHARACTERISTIC UNFAVORABLE"
                    : " ULTIMATE_LIMIT_STATE FUNDAMENTAL " + (column == 0 ? "UNFAVORABLE" : "FAVORABLE")));
                Torsor design = new Torsor(ox, oy);
                for (int i = 0; i < FORCES.length; i++) {
                    line.append(' ').append(num(gammas[i]));
                    design.add(forces[i], gammas[i]);
                }
                out.println(line);
                for (int i = 0; i < actions.size(); i++) {
                    if (actionGammas[i] != 0) {
                        out.println("K " + number + " " + actions.get(i).identifier + " " + num(actionGammas[i]) + " 1 -");
                        for (Torsor torsor : actionTorsors.get(i)) {
                            design.add(torsor, actionGammas[i]);
                        }
                    }
                }
                double hd = design.fx, vd = -design.fy, md = design.m;
                double e = vd > 0 ? md / vd : Double.NaN;
                double limit = serviceability ? width / 4 : 7 * width / 15;
                double phi = foundation == null ? 0 : foundation.phi, c = foundation == null ? 0 : foundation.cohesion;
                double rhd = (Math.max(0, vd) * Math.tan(Math.toRadians(phi)) + c * Math.max(0, width - 2 * Math.abs(e))) / GAMMA_R_H;
                double rpd = -gammas[4] * forces[4].fx;
                out.println("R " + number + " " + num(hd) + " " + num(vd) + " " + num(md) + " "
                    + num(ox + e * (base[2] - base[0]) / width) + " " + num(oy + e * (base[3] - base[1]) / width) + " " + num(rhd) + " " + num(rpd)
                    + " " + num(Math.abs(e)) + " " + num(limit) + " " + num(Math.abs(e) / limit) + " " + num(rhd > 0 ? hd / rhd : Double.NaN));
            }
        }
    }

    /**
     * The diagrams of the situation, with those of the sides computed directly that were not given: the soil's and
     * those of the enabled actions, with the values of a diagram of the program (pressure on the wall, negative for the
     * passive side, in the direction of the inclination).
     */
    private static List<Diagram> diagrams(SlopeModel model, Wall wall) {
        List<Diagram> diagrams = new ArrayList<>(wall.diagrams);
        for (boolean passive : new boolean[] { false, true }) {
            Side side = passive ? wall.passive : wall.active;
            for (int i = -1; side.direct && i < wall.actions.size(); i++) {
                Action action = i < 0 ? null : wall.actions.get(i);
                int identifier = action == null ? -1 : action.identifier;
                if ((action != null && !action.enabled)
                        || diagrams.stream().anyMatch(diagram -> diagram.passive == passive && diagram.action == identifier)) {
                    continue;
                }
                Diagram diagram = new Diagram();
                diagram.passive = passive;
                diagram.action = identifier;
                int values = wall.smoothed ? 9 : 4;
                for (double[] leg : earthPressures(model, wall, passive, action, side.cohesionNeutralized)) {
                    double sign = passive ? -1 : 1;
                    diagram.legs.add(new double[] { leg[0], leg[1], sign * leg[values], leg[2], leg[3], sign * leg[values + 1],
                        normalize(leg[values + 4] - (passive ? 0 : 180)) });
                }
                diagrams.add(diagram);
            }
        }
        return diagrams;
    }

    /** Adds the forces of the legs of a diagram (force on the wall: q in the direction of the inclination). */
    private static void addDiagram(Torsor torsor, Diagram diagram) {
        for (double[] leg : diagram.legs) {
            double length = Math.hypot(leg[3] - leg[0], leg[4] - leg[1]);
            double q1 = leg[2], q2 = leg[5], force = length * (q1 + q2) / 2;
            if (force == 0) {
                continue;
            }
            double ratio = q1 + q2 == 0 ? 0.5 : (q1 + 2 * q2) / (3 * (q1 + q2));
            double angle = Math.toRadians(leg[6]);
            torsor.add(force * Math.cos(angle), force * Math.sin(angle), leg[0] + ratio * (leg[3] - leg[0]), leg[1] + ratio * (leg[4] - leg[1]));
        }
    }

    /** Adds the water pressure on a fictitious plane (s: side of the soil). */
    private static void addWaterPressure(SlopeModel model, Side side, double s, Torsor torsor) {
        int steps = 50;
        for (int i = 0; i + 1 < side.plane.length; i++) {
            double[] a = side.plane[i], b = side.plane[i + 1];
            double dx = b[0] - a[0], dy = b[1] - a[1], length = Math.hypot(dx, dy);
            if (length < EPSILON) {
                continue;
            }
            double nx = s < 0 ? dy / length : -dy / length, ny = s < 0 ? -dx / length : dx / length;
            for (int j = 0; j < steps; j++) {
                double t = (j + 0.5) / steps, x = a[0] + t * dx, y = a[1] + t * dy;
                double u = model.porePressure(x + s * EPSILON, y);
                if (u > 0) {
                    torsor.add(u * length / steps * nx, u * length / steps * ny, x, y);
                }
            }
        }
    }

    /** Adds the part of a load between two abscissas. */
    private static void addLoad(Torsor torsor, int kind, double[] load, double from, double to) {
        if (kind == 0) {
            double x1 = Math.max(from, Math.min(load[0], load[3])), x2 = Math.min(to, Math.max(load[0], load[3]));
            if (x2 <= x1) {
                return;
            }
            double q1 = along(load, x1, 2), q2 = along(load, x2, 2);
            double length = Math.hypot(x2 - x1, along(load, x2, 1) - along(load, x1, 1)), force = length * (q1 + q2) / 2;
            double ratio = q1 + q2 == 0 ? 0.5 : (q1 + 2 * q2) / (3 * (q1 + q2)), x = x1 + ratio * (x2 - x1);
            double angle = Math.toRadians(load[6]);
            torsor.add(-force * Math.cos(angle), -force * Math.sin(angle), x, along(load, x, 1));
        } else if (load[0] >= from && load[0] < to) {
            if (kind == 1) {
                double angle = Math.toRadians(load[3]);
                torsor.add(-load[2] * Math.cos(angle), -load[2] * Math.sin(angle), load[0], load[1]);
            } else {
                torsor.m -= load[2];
            }
        }
    }

    /** Highest ordinate of the wall at an abscissa, -infinity outside it. */
    private static double wallTop(Wall wall, double x) {
        double top = Double.NEGATIVE_INFINITY;
        for (double[][] face : wall.faces) {
            SlopeModel.Zone zone = new SlopeModel.Zone(0, false);
            zone.rings.add(face);
            for (double[] interval : SlopeModel.intervals(zone, x)) {
                top = Math.max(top, interval[1]);
            }
        }
        return top;
    }

    private static Path2D polygon(double[][] ring) {
        Path2D path = new Path2D.Double();
        for (int i = 0; i < ring.length; i++) {
            if (i == 0) {
                path.moveTo(ring[i][0], ring[i][1]);
            } else {
                path.lineTo(ring[i][0], ring[i][1]);
            }
        }
        path.closePath();
        return path;
    }

    /** Area and centroid {area, x, y} of a shape (its closed contours, holes counted negatively). */
    private static double[] areaAndCentroid(java.awt.Shape shape) {
        double area = 0, mx = 0, my = 0;
        double[] c = new double[6];
        double startX = 0, startY = 0, lastX = 0, lastY = 0;
        for (PathIterator iterator = shape.getPathIterator(null, 1e-3); !iterator.isDone(); iterator.next()) {
            int type = iterator.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                startX = lastX = c[0];
                startY = lastY = c[1];
                continue;
            }
            double x = type == PathIterator.SEG_CLOSE ? startX : c[0], y = type == PathIterator.SEG_CLOSE ? startY : c[1];
            double cross = lastX * y - x * lastY;
            area += cross / 2;
            mx += (lastX + x) * cross / 6;
            my += (lastY + y) * cross / 6;
            lastX = x;
            lastY = y;
        }
        return area == 0 ? new double[] { 0, 0, 0 } : new double[] { Math.abs(area), mx / area, my / area };
    }

    private static String num(double value) {
        return String.valueOf(value == 0 ? 0. : value);
    }
}
