/*
 * Tests that IsovalueZoneMap joins the colour bands of two triangles into one zone per colour with
 * the right areas, and that IsovaluePaint fills with the gradient colour of the interpolated
 * value. compile walks each triangle's contour. It collects corner points and the points where a
 * rainbow threshold falls between the two values of an edge. It then gathers, band by band, the
 * points sharing a colour into subzones added to the shared map. area measures the returned shapes
 * with the shoelace formula.
 */
package evrilio.common.mesh;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import evrilio.common.GradientManager;
import evrilio.common.RainbowManager;
import evrilio.common.ValuedColor;

class IsovalueZoneMapTest {

    /**
     * map, gradient and the anonymous container are shared: each IsovalueTriangle and the
     * IsovaluePaint reach the map and gradient through container, so a test fills and then reads
     * the same map.
     */
    private final IsovalueZoneMap map = new IsovalueZoneMap();
    private final GradientManager gradient = new GradientManager(new Color[] {Color.BLACK, Color.WHITE}, 0, 2);
    private final IsovalueContainer container = new IsovalueContainer() {
        public IsovalueZoneMap getIsovalueZoneMap() { return map; }
        public GradientManager getGradientManager() { return gradient; }
    };
    /** Paliers 0, 1, 2 : bleu sous 1, vert de 1 à 2. */
    private final RainbowManager rainbow = new RainbowManager(new Color[] {Color.BLUE, Color.GREEN, Color.RED}, 0, 2);

    /** Carré 2 x 2 en deux triangles, champ v = 0,5 x + 0,25 y + 0,1 : la ligne v = 1 va de (1.8, 0) à (0.8, 2). */
    private void compileSquare() {
        // Corner values follow the field, e.g. (2, 0) gives 0.5 × 2 + 0.1 = 1.1 and (2, 2) gives 1
        // + 0.5 + 0.1 = 1.6; the two triangles share the diagonal (2, 0)–(0, 2).
        compile(new IsovalueTriangle(p(0, 0), p(2, 0), p(0, 2), 0.1, 1.1, 0.6, container));
        compile(new IsovalueTriangle(p(2, 0), p(2, 2), p(0, 2), 1.1, 1.6, 0.6, container));
    }

    @Test
    void bandsOfBothTrianglesAreJoinedByColorWithTheirAreas() {
        compileSquare();
        // The line crosses both triangles, so each yields a band of each colour, yet one zone per
        // colour is expected: blue is the trapezoid (1.8 + 0.8) / 2 × 2 = 2.6 and green the rest
        // of the square, 1.4.
        assertEquals(2, map.getIsovalueZones().size());
        for (IsovalueZone zone : map.getIsovalueZones()) {
            double expected = zone.getValuedColor().getRGB() == Color.BLUE.getRGB() ? 2.6 : 1.4;
            assertEquals(expected, area(zone.getReturnedArea()), 1e-9);
        }
        // The total area is the whole 2 × 2 square.
        assertEquals(4, area(map.getReturnedTotalArea()), 1e-9);
    }

    @Test
    void gradientPaintGivesTheInterpolatedValueColor() {
        compileSquare();
        BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        // Translating then scaling maps a point (x, y) to pixel (10x, 10y + 20), so the returned
        // point (1.35, -1.55) falls on pixel centre (13.5, 4.5).
        g.translate(0, 20);
        g.scale(10, 10); // coordonnées retournées (x, -y) : le pixel (13, 4) a pour centre le point réel (1.35, 1.55)
        g.setPaint(new IsovaluePaint(container));
        g.fill(map.getReturnedTotalArea());
        g.dispose();
        // The field at that point is 0.675 + 0.3875 + 0.1 = 1.1625 on the black-to-white gradient
        // over 0 to 2; a tolerance of 1 on red and blue allows for rounding.
        Color expected = gradient.getColorForValue(0.5 * 1.35 + 0.25 * 1.55 + 0.1, true), actual = new Color(image.getRGB(13, 4));
        assertEquals(expected.getRed(), actual.getRed(), 1);
        assertEquals(expected.getBlue(), actual.getBlue(), 1);
    }

    /** Découpe un triangle comme StandardStage.compileIsovalue : contour parcouru, puis lecture bande par bande. */
    private void compile(IsovalueTriangle t) {
        Point2D[] p = {t.getPoint1(), t.getPoint2(), t.getPoint3()};
        double[] v = {t.getValue1(), t.getValue2(), t.getValue3()};
        ValuedColor[] colors = rainbow.getValuedColors();
        List<AbstractIsovaluePoint> points = new ArrayList<>();
        // Edges are walked e → f in contour order; each adds its start corner, coloured by its
        // value, then a crossing for each threshold strictly between the end values, so a
        // threshold equal to an end value gives no crossing.
        for (int e = 0; e < 3; e++) {
            int f = (e + 1) % 3;
            boolean up = v[e] < v[f];
            double min = Math.min(v[e], v[f]), max = Math.max(v[e], v[f]);
            points.add(new IsovalueCornerPoint(p[e], new ValuedColor(rainbow.getColorForValue(v[e]), v[e])));
            List<AbstractIsovaluePoint> crossings = new ArrayList<>();
            for (int k = 1; k < colors.length; k++) {
                if (colors[k].getValue() <= min || colors[k].getValue() >= max) continue;
                // The low-valued end is passed first whatever the walking direction; e.g. edge (2,
                // 0) → (0, 2) goes down from 1.1 to 0.6 and crosses 1 at (1.6, 0.4), where 0.8 +
                // 0.1 + 0.1 = 1.
                Point2D at = IsovaluePoint.getPointWithValue(colors[k].getValue(), up ? p[e] : p[f], up ? p[f] : p[e], min, max);
                // color1 is the band the walk comes from and color2 the band it enters:
                // colors[k-1] then colors[k] going up, the reverse going down.
                crossings.add(up ? new IsovaluePoint(at, colors[k - 1], colors[k]) : new IsovaluePoint(at, colors[k], colors[k - 1]));
            }
            // Crossings were found in increasing threshold order, but a descending edge meets the
            // highest first, hence the reversal.
            if (!up) Collections.reverse(crossings);
            points.addAll(crossings);
        }
        // Each band takes its colour from the first unread point, then collects, in contour order,
        // every unread point whose colour or either crossing colour matches.
        while (points.stream().anyMatch(q -> !q.isReaden())) {
            ValuedColor color = points.stream().filter(q -> !q.isReaden()).findFirst().get().getNextColor();
            List<AbstractIsovaluePoint> band = new ArrayList<>();
            for (AbstractIsovaluePoint q : points) {
                boolean in = q instanceof IsovalueCornerPoint ? same(((IsovalueCornerPoint) q).getColor(), color)
                        : same(((IsovaluePoint) q).getColor1(), color) || same(((IsovaluePoint) q).getColor2(), color);
                if (!q.isReaden() && in) band.add(q);
            }
            band.forEach(AbstractIsovaluePoint::setReaden);
            // Fewer than three points enclose no area, so such a band adds no subzone.
            if (band.size() >= 3) map.add(new IsovalueSubzone(color, band.toArray(new Point2D[0])));
        }
    }

    private static boolean same(Color a, Color b) {
        // Compares packed ARGB values, alpha included, so distinct Color objects of equal value
        // match.
        return a.getRGB() == b.getRGB();
    }

    private static Point2D p(double x, double y) {
        return new Point2D.Double(x, y);
    }

    /** Somme des aires (valeurs absolues) des polygones d'une forme. */
    private static double area(Shape shape) {
        // Each LINETO adds x·y' − x'·y, the close adds the edge back to the subpath start, and the
        // absolute value ignores orientation; unit square (0,0),(1,0),(1,1),(0,1): 0 + 1 + 1 + 0 =
        // 2, halved to 1.
        double total = 0, sum = 0, x0 = 0, y0 = 0, x = 0, y = 0;
        double[] c = new double[6];
        // Only MOVETO, LINETO and CLOSE are handled: curve segments are skipped and a subpath
        // without CLOSE adds nothing.
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                x0 = x = c[0];
                y0 = y = c[1];
                sum = 0;
            } else if (type == PathIterator.SEG_LINETO) {
                sum += x * c[1] - c[0] * y;
                x = c[0];
                y = c[1];
            } else if (type == PathIterator.SEG_CLOSE) {
                total += Math.abs(sum + x * y0 - x0 * y) / 2;
            }
        }
        return total;
    }
}
