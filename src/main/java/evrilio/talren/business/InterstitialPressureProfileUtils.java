package evrilio.talren.business;

import java.awt.geom.Point2D;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Calcul du diagramme des pressions interstitielles le long d'un profil, d'après les conditions hydrauliques
 * de sa phase : nappe (pression hydrostatique sous la ligne de nappe) ou maillage (interpolation linéaire
 * dans le triangle contenant le point). Hors du sol ou du maillage, la pression n'est pas définie.
 */
public final class InterstitialPressureProfileUtils {

    private InterstitialPressureProfileUtils() {
    }

    /**
     * Donne les tronçons du diagramme : un tronçon relie deux valeurs consécutives définies du profil.
     * @param profile le profil
     * @return les tronçons, dans l'ordre du tracé
     */
    public static Sequence<InterstitialPressureDiagramLeg> getDiagram(InterstitialPressureProfile profile) {
        Sequence<InterstitialPressureDiagramValue> values = getDiagramValues(profile);
        List2<InterstitialPressureDiagramLeg> legs = new SmartList<>();
        // A leg needs both ends without error, so a point outside soil or mesh leaves a gap
        // instead of a line through it. Fewer than two values give no leg.
        for (int i = 1; i < values.size(); i++) {
            if (values.get(i - 1).getError() == null && values.get(i).getError() == null) {
                legs.add(new InterstitialPressureDiagramLeg(values.get(i - 1), values.get(i)));
            }
        }
        return legs;
    }

    /**
     * Donne les valeurs du profil aux points de son tracé, chaque segment étant découpé en parts égales
     * d'au plus le pas maximal.
     * @param profile le profil
     * @return les valeurs, dans l'ordre du tracé
     */
    public static Sequence<InterstitialPressureDiagramValue> getDiagramValues(InterstitialPressureProfile profile) {
        List2<InterstitialPressureDiagramValue> values = new SmartList<>();
        // Each sample is {x, y, local abscissa}.
        for (double[] sample : sample(profile.getInterstitialPressureRangePoints(), profile.getMaximalStep())) {
            values.add(getValue(profile.getStage(), new ImmutablePoint(sample[0], sample[1]), sample[2]));
        }
        return values;
    }

    /**
     * Découpe un tracé en points distants d'au plus le pas donné.
     * @param points les sommets du tracé
     * @param maximalStep le pas maximal (strictement positif)
     * @return les points {x, y, abscisse locale}, sommets compris
     */
    static List2<double[]> sample(Sequence<? extends InterstitialPressureRangePoint> points, double maximalStep) {
        List2<double[]> samples = new SmartList<>();
        // The local abscissa is the length along the trace from the first vertex.
        double abscissa = 0;
        for (int i = 0; i < points.size(); i++) {
            InterstitialPressureRangePoint point = points.get(i);
            if (i > 0) {
                InterstitialPressureRangePoint previous = points.get(i - 1);
                double length = Point2D.distance(previous.getX(), previous.getY(), point.getX(), point.getY());
                // Number of equal parts of the segment. Subtracting 1e-6 keeps an exact multiple
                // from gaining a part through rounding: length 3 with step 1 gives 3 parts, and
                // length 2.5 gives 3 parts of about 0.833. A zero length still gives one part, so
                // it adds no inner point.
                int count = Math.max(1, (int) Math.ceil(length / maximalStep - 1e-6));
                // Inner points only, since both vertices are added by the outer loop.
                for (int j = 1; j < count; j++) {
                    double ratio = (double) j / count;
                    samples.add(new double[] { previous.getX() + (point.getX() - previous.getX()) * ratio,
                            previous.getY() + (point.getY() - previous.getY()) * ratio, abscissa + length * ratio });
                }
                abscissa += length;
            }
            // Each vertex is added once, after the inner points of its incoming segment, which
            // keeps trace order. Repeated vertices therefore give repeated samples.
            samples.add(new double[] { point.getX(), point.getY(), abscissa });
        }
        return samples;
    }

    private static InterstitialPressureDiagramValue getValue(Stage stage, ImmutablePoint point, double abscissa) {
        boolean inSoil = false;
        // The first enabled, non-substratum polygon containing the point is enough. Substratum
        // counts as outside soil.
        for (ReadOnlyPolygon polygon : stage.getProject().getPolygons()) {
            if (stage.isPolygonEnabled(polygon) && !polygon.isSubstratumPolygon() && polygon.getPolygonArea().contains(point)) {
                inSoil = true;
                break;
            }
        }
        if (!inSoil) {
            return new InterstitialPressureDiagramValue(point, abscissa, InterstitialPressureDiagramValueError.OUTSIDE_SOIL, Double.NaN);
        }
        // Only the groundwater case uses this weight.
        double waterWeight = stage.getProject().getWaterVolumicWeight();
        switch (stage.getHydraulicConditionType()) {
            case GROUNDWATER: {
                Sequence<GroundwaterPoint> groundwater = stage.getGroundwaterPoints();
                double level = interpolate(groundwater.stream().mapToDouble(GroundwaterPoint::getX).toArray(),
                        groundwater.stream().mapToDouble(GroundwaterPoint::getY).toArray(), point.getX());
                // Above or on the water line, or with no water line point (level NaN), the
                // pressure is 0 and the potential is the point's own height.
                if (Double.isNaN(level) || level <= point.getY()) {
                    return new InterstitialPressureDiagramValue(point, abscissa, 0, point.getY());
                }
                // Hydrostatic pressure is water weight times depth below the line, for example 10
                // × (5 − 2) = 30 for level 5 at height 2. The potential is the water level.
                return new InterstitialPressureDiagramValue(point, abscissa, waterWeight * (level - point.getY()), level);
            }
            case INTERSTITIAL_PRESSURES_MESH:
            case CALCULATED_INTERSTITIAL_PRESSURE_MESH:
                // The first triangle containing the point gives the value. On an edge shared with
                // another triangle, both give the same linear result when they share the edge's
                // nodes.
                for (MeshTriangle triangle : stage.getMeshTriangles()) {
                    double[] weights = getBarycentricWeights(triangle.getNode1().getLocation(), triangle.getNode2().getLocation(),
                            triangle.getNode3().getLocation(), point);
                    if (weights != null) {
                        return new InterstitialPressureDiagramValue(point, abscissa,
                                weights[0] * triangle.getNode1().getPressure() + weights[1] * triangle.getNode2().getPressure()
                                        + weights[2] * triangle.getNode3().getPressure(),
                                weights[0] * triangle.getNode1().getPotential() + weights[1] * triangle.getNode2().getPotential()
                                        + weights[2] * triangle.getNode3().getPotential());
                    }
                }
                return new InterstitialPressureDiagramValue(point, abscissa, InterstitialPressureDiagramValueError.OUTSIDE_MESH, Double.NaN);
            default:
                // Any other condition type behaves as above the water line: pressure 0 and
                // potential at the point's height.
                return new InterstitialPressureDiagramValue(point, abscissa, 0, point.getY());
        }
    }

    /**
     * Interpole linéairement une ligne donnée par ses sommets d'abscisses croissantes, prolongée
     * horizontalement au-delà de ses extrémités.
     * @param xs les abscisses des sommets
     * @param ys les ordonnées des sommets
     * @param x l'abscisse cherchée
     * @return l'ordonnée de la ligne en x, NaN sans sommet
     */
    static double interpolate(double[] xs, double[] ys, double x) {
        if (xs.length == 0) {
            return Double.NaN;
        }
        // Beyond either end the line stays flat at the first or last ordinate.
        if (x <= xs[0]) {
            return ys[0];
        }
        for (int i = 1; i < xs.length; i++) {
            if (x <= xs[i]) {
                // Two equal abscissas form a vertical step. The later ordinate is taken there
                // rather than dividing by zero. For example, xs 0, 10 with ys 2, 4 at x = 5 give
                // 3.
                return xs[i] == xs[i - 1] ? ys[i] : ys[i - 1] + (ys[i] - ys[i - 1]) * (x - xs[i - 1]) / (xs[i] - xs[i - 1]);
            }
        }
        return ys[ys.length - 1];
    }

    /**
     * Donne les coordonnées barycentriques d'un point dans un triangle.
     * @param a le premier sommet
     * @param b le deuxième sommet
     * @param c le troisième sommet
     * @param p le point
     * @return les poids des trois sommets, ou null si le point est hors du triangle (ou le triangle plat)
     */
    static double[] getBarycentricWeights(Point2D a, Point2D b, Point2D c, Point2D p) {
        // Twice the signed area of abc. Zero means a flat triangle, which has no barycentric
        // solution.
        double determinant = (b.getY() - c.getY()) * (a.getX() - c.getX()) + (c.getX() - b.getX()) * (a.getY() - c.getY());
        if (determinant == 0) {
            return null;
        }
        double wa = ((b.getY() - c.getY()) * (p.getX() - c.getX()) + (c.getX() - b.getX()) * (p.getY() - c.getY())) / determinant;
        double wb = ((c.getY() - a.getY()) * (p.getX() - c.getX()) + (a.getX() - c.getX()) * (p.getY() - c.getY())) / determinant;
        // The three weights sum to 1, so the third follows from the others.
        double wc = 1 - wa - wb;
        // A small negative tolerance keeps points on an edge or vertex inside despite rounding. A
        // point at vertex a gives weights 1, 0, 0.
        double tolerance = -1e-9;
        return wa < tolerance || wb < tolerance || wc < tolerance ? null : new double[] { wa, wb, wc };
    }
}
