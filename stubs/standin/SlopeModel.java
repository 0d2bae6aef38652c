/*
 * Stand-in for the calculation engine kernel_ldk.exe (Talren's slope-stability kernel): the plain slope model of
 * its computing core, independent of the way it is read (socket front end SocketMode, or the file front end of the
 * older file-driven path). Lengths, weights and pressures are in the project's units; angles in degrees.
 *
 * The model: soil layers (unit weight, cohesion, friction angle, ru), zones (polygons given by their rings, each
 * with the rank of its layer, -1 for a void, and flagged when it is the substratum at the bottom of the model,
 * which failure surfaces don't cross), the ground surface (polyline from left to right), the water (none,
 * a water table with an optional bottom and an optional external water level, a mesh of triangles carrying
 * pore pressures at their corners, or pressures given along the failure surface), the loads (distributed, point,
 * moments; intensity q, direction angle a: the force is -q (cos a, sin a), i.e. a = 90 is a downward load), the
 * reinforcements (head, tail, horizontal spacing, tensile resistance Tr), the method (Fellenius, Bishop,
 * perturbations or yield design), the slice count, the factor gammaPl applied to the reinforcement resistances and
 * the seismic coefficients ah, av.
 */
package standin;

import java.util.ArrayList;
import java.util.List;

/** Slope model of the engine stand-in: geometry, soil, water, loads and reinforcements. */
public class SlopeModel {

    /** Fellenius' method. */
    public static final int FELLENIUS = 0;
    /** Bishop's simplified method. */
    public static final int BISHOP = 1;
    /** The perturbation method. */
    public static final int PERTURBATIONS = 2;
    /** Yield design (log spirals, SpiralCore). */
    public static final int YIELD_DESIGN = 3;

    /** No water. */
    public static final int NO_WATER = 0;
    /** Water table (hydrostatic pressures under it). */
    public static final int WATER_TABLE = 1;
    /** Pore pressures given at the corners of triangles. */
    public static final int PRESSURE_MESH = 2;
    /** Pore pressures given along the failure surface (at the points of a polygonal surface). */
    public static final int ALONG_SURFACE = 3;

    /** A soil layer. */
    public static class Layer {
        /** Unit weight. */
        public final double gamma;
        /** Cohesion. */
        public final double cohesion;
        /** Friction angle (degrees). */
        public final double phi;
        /** Pore pressure ratio (u = ru x vertical soil stress), 0 for none. */
        public final double ru;

        /**
         * @param gamma unit weight
         * @param cohesion cohesion
         * @param phi friction angle (degrees)
         * @param ru pore pressure ratio
         */
        public Layer(double gamma, double cohesion, double phi, double ru) {
            this.gamma = gamma;
            this.cohesion = cohesion;
            this.phi = phi;
            this.ru = ru;
        }
    }

    /** A zone of soil: a polygon (outer ring and holes, even-odd rule) of one layer. */
    public static class Zone {
        /** Rank of the layer, -1 for a void. */
        public final int layer;
        /** True for the substratum at the bottom of the model, which failure surfaces don't cross. */
        public final boolean substratum;
        /** Rings, each an array of (x, y) vertices. */
        public final List<double[][]> rings = new ArrayList<>();

        /**
         * @param layer rank of the layer, -1 for a void
         * @param substratum true for the substratum
         */
        public Zone(int layer, boolean substratum) {
            this.layer = layer;
            this.substratum = substratum;
        }
    }

    /** Soil layers. */
    public final List<Layer> layers = new ArrayList<>();
    /** Zones. */
    public final List<Zone> zones = new ArrayList<>();
    /** Ground surface, (x, y) vertices from left to right; empty to take the top of the zones. */
    public double[][] surface = new double[0][];
    /** Unit weight of water. */
    public double waterUnitWeight = 10.;
    /** Water mode: {@link #NO_WATER}, {@link #WATER_TABLE}, {@link #PRESSURE_MESH} or {@link #ALONG_SURFACE}. */
    public int waterMode = NO_WATER;
    /** Water table, (x, y) vertices from left to right. */
    public double[][] waterTable = new double[0][];
    /** Bottom of the water table (no pressure under it), empty for none. */
    public double[][] waterBottom = new double[0][];
    /** External water level above the ground, empty to take the water table where it is above the ground. */
    public double[][] externalWater = new double[0][];
    /** Triangles of the pressure mesh: x1, y1, u1, x2, y2, u2, x3, y3, u3. */
    public final List<double[]> triangles = new ArrayList<>();
    /** Distributed loads: x1, y1, q1, x2, y2, q2, angle. */
    public final List<double[]> distributedLoads = new ArrayList<>();
    /** Point loads: x, y, q, angle. */
    public final List<double[]> pointLoads = new ArrayList<>();
    /** Moments: x, y, m (counterclockwise positive). */
    public final List<double[]> moments = new ArrayList<>();
    /** Reinforcements: head x, head y, tail x, tail y, horizontal spacing, tensile resistance. */
    public final List<double[]> reinforcements = new ArrayList<>();
    /** Method: {@link #FELLENIUS}, {@link #BISHOP}, {@link #PERTURBATIONS} or {@link #YIELD_DESIGN}. */
    public int method = BISHOP;
    /** Number of slices. */
    public int sliceCount = 50;
    /** Partial factor dividing the reinforcement resistances. */
    public double gammaPl = 1.;
    /** Horizontal seismic coefficient. */
    public double ah;
    /** Vertical seismic coefficient. */
    public double av;

    /**
     * Ordinate of a polyline at an abscissa (the highest one on a vertical step).
     * @param polyline (x, y) vertices from left to right
     * @param x abscissa
     * @return ordinate, NaN outside the polyline
     */
    public static double interpolate(double[][] polyline, double x) {
        double y = Double.NaN;
        for (int i = 1; i < polyline.length; i++) {
            double[] a = polyline[i - 1], b = polyline[i];
            double x1 = Math.min(a[0], b[0]), x2 = Math.max(a[0], b[0]);
            if (x < x1 || x > x2) {
                continue;
            }
            double value = x2 == x1 ? Math.max(a[1], b[1]) : a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]);
            y = Double.isNaN(y) ? value : Math.max(y, value);
        }
        return y;
    }

    /**
     * Ordinate of the ground at an abscissa.
     * @param x abscissa
     * @return ordinate, NaN where there is no ground
     */
    public double groundY(double x) {
        if (surface.length > 1) {
            return interpolate(surface, x);
        }
        double top = Double.NaN;
        for (Zone zone : zones) {
            if (zone.layer >= 0) {
                for (double[] interval : intervals(zone, x)) {
                    top = Double.isNaN(top) ? interval[1] : Math.max(top, interval[1]);
                }
            }
        }
        return top;
    }

    /**
     * Lowest ordinate that failure surfaces can reach.
     * @return the lowest ordinate of the zones other than the substratum
     */
    public double bottomY() {
        double bottom = Double.POSITIVE_INFINITY;
        for (Zone zone : zones) {
            for (double[][] ring : zone.rings) {
                for (double[] vertex : ring) {
                    bottom = zone.substratum ? bottom : Math.min(bottom, vertex[1]);
                }
            }
        }
        return bottom;
    }

    /**
     * Lowest ordinate that failure surfaces can reach at an abscissa.
     * @param x abscissa
     * @return the bottom of the zones other than the substratum, +infinity where there is none
     */
    public double bottomY(double x) {
        double bottom = Double.POSITIVE_INFINITY;
        for (Zone zone : zones) {
            if (!zone.substratum) {
                for (double[] interval : intervals(zone, x)) {
                    bottom = Math.min(bottom, interval[0]);
                }
            }
        }
        return bottom;
    }

    /**
     * Vertical intervals of a zone at an abscissa.
     * @param zone the zone
     * @param x abscissa
     * @return intervals (y low, y high), from bottom to top
     */
    public static List<double[]> intervals(Zone zone, double x) {
        List<Double> crossings = new ArrayList<>();
        for (double[][] ring : zone.rings) {
            for (int i = 0; i < ring.length; i++) {
                double[] a = ring[i], b = ring[(i + 1) % ring.length];
                if ((a[0] <= x && x < b[0]) || (b[0] <= x && x < a[0])) {
                    crossings.add(a[1] + (b[1] - a[1]) * (x - a[0]) / (b[0] - a[0]));
                }
            }
        }
        double[] ys = crossings.stream().mapToDouble(Double::doubleValue).sorted().toArray();
        List<double[]> result = new ArrayList<>();
        for (int i = 0; i + 1 < ys.length; i += 2) {
            result.add(new double[] { ys[i], ys[i + 1] });
        }
        return result;
    }

    /**
     * Weight of soil per unit width between two ordinates, at an abscissa.
     * @param x abscissa
     * @param yLow lower ordinate
     * @param yHigh upper ordinate
     * @return the sum of unit weight x height over the zones
     */
    public double soilColumnWeight(double x, double yLow, double yHigh) {
        double weight = 0.;
        for (Zone zone : zones) {
            if (zone.layer < 0) {
                continue;
            }
            for (double[] interval : intervals(zone, x)) {
                double height = Math.min(yHigh, interval[1]) - Math.max(yLow, interval[0]);
                if (height > 0) {
                    weight += layers.get(zone.layer).gamma * height;
                }
            }
        }
        return weight;
    }

    /**
     * Layer at a point.
     * @param x abscissa
     * @param y ordinate
     * @return the layer of the zone holding the point, null in a void
     */
    public Layer layerAt(double x, double y) {
        for (Zone zone : zones) {
            if (zone.layer < 0) {
                continue;
            }
            for (double[] interval : intervals(zone, x)) {
                if (interval[0] <= y && y <= interval[1]) {
                    return layers.get(zone.layer);
                }
            }
        }
        return null;
    }

    /**
     * Level of the free water above the ground at an abscissa.
     * @param x abscissa
     * @return level, NaN without water above the ground
     */
    public double freeWaterLevel(double x) {
        if (waterMode != WATER_TABLE) {
            return Double.NaN;
        }
        double level = externalWater.length > 1 ? interpolate(externalWater, x) : interpolate(waterTable, x);
        return level > groundY(x) ? level : Double.NaN;
    }

    /**
     * Pore pressure at a point, from the water alone (the ru part is added by the slices).
     * @param x abscissa
     * @param y ordinate
     * @return pore pressure (0 or more)
     */
    public double porePressure(double x, double y) {
        if (waterMode == WATER_TABLE) {
            double bottom = waterBottom.length > 1 ? interpolate(waterBottom, x) : Double.NaN;
            if (!Double.isNaN(bottom) && y < bottom) {
                return 0.;
            }
            double level = interpolate(waterTable, x);
            return Double.isNaN(level) ? 0. : Math.max(0., waterUnitWeight * (level - y));
        }
        if (waterMode == PRESSURE_MESH) {
            for (double[] t : triangles) {
                double d = (t[4] - t[7]) * (t[0] - t[6]) + (t[6] - t[3]) * (t[1] - t[7]);
                if (d == 0) {
                    continue;
                }
                double l1 = ((t[4] - t[7]) * (x - t[6]) + (t[6] - t[3]) * (y - t[7])) / d;
                double l2 = ((t[7] - t[1]) * (x - t[6]) + (t[0] - t[6]) * (y - t[7])) / d;
                double l3 = 1. - l1 - l2;
                if (l1 >= -1e-9 && l2 >= -1e-9 && l3 >= -1e-9) {
                    return Math.max(0., l1 * t[2] + l2 * t[5] + l3 * t[8]);
                }
            }
        }
        return 0.;
    }
}
