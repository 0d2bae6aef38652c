/*
 * Draws a chosen marker shape centred on a point through a GraphicalDelegate, and builds the
 * ordered list of markers that callers cycle through by index. Each constant overrides a stroke
 * method and a fill method with the same geometry, so the outlined and the solid form of a marker
 * line up, and every size is a multiple of the ratio argument. Simple markers call the delegate's
 * oval, rect and arc primitives, polygons build a path and then stroke or fill it, and path-data
 * markers push a scale and translations onto the delegate's transform, paint, and put the earlier
 * transform back. At class initialization the static block filters all constants through the two
 * eligibility flags and the god-mode file check, and getPointStyle indexes the result modulo its
 * length.
 */
package evrilio.talren.gui.graph;

import java.io.File;
import java.util.EnumSet;

import javafx.scene.shape.ArcType;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Rotate;
import javafx.scene.transform.Scale;
import javafx.scene.transform.Translate;

/**
 * Thirty-two constants; their declaration order is kept in SQUARE_CHART_POINT_STYLES, so
 * inserting, removing or moving an eligible constant shifts which marker every later index
 * returns.
 */
public enum PointStyle {

    /**
     * NONE draws nothing and returns false from isSquareChartEligible, so it is never returned by
     * getPointStyle and can only be used by naming it directly.
     */
    NONE {

        // Leaves the delegate untouched: no path is begun and no transform is changed, so calling
        // it between other markers has no side effect on them.
        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
        }

        // False here makes the first filter in the static block drop NONE; that block is the only
        // shown reader of this flag.
        @Override
        protected boolean isSquareChartEligible() {
            return false;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * LITTLE_CIRCLE is the smallest round marker; like the other three simple markers it is not
     * square-chart eligible.
     */
    LITTLE_CIRCLE {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The bounding box starts one ratio left of and above the centre and is two ratios
            // wide, so the oval is a circle of radius ratio centred on (x, y); for x = 10, y = 20,
            // ratio = 2 the box is (8, 18) with size 4 by 4.
            gd.strokeOval(x - ratio, y - ratio, 2 * ratio, 2 * ratio);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillOval(x - ratio, y - ratio, 2 * ratio, 2 * ratio);
        }

        // NONE, LITTLE_CIRCLE, LITTLE_SQUARE and CIRCULAR are the four constants returning false
        // here, so none of them can come out of getPointStyle.
        @Override
        protected boolean isSquareChartEligible() {
            return false;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * LITTLE_SQUARE pairs with LITTLE_CIRCLE as a small marker outside the cycling list.
     */
    LITTLE_SQUARE {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The side is 2.2 times ratio and the corner sits half a side, 1.1 times ratio, up and
            // left of the centre, so the square is centred; ratio 1 at (10, 10) gives the rect
            // (8.9, 8.9, 2.2, 2.2).
            gd.strokeRect(x - (1.1 * ratio), y - (1.1 * ratio), 2.2 * ratio, 2.2 * ratio);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillRect(x - (1.1 * ratio), y - (1.1 * ratio), 2.2 * ratio, 2.2 * ratio);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return false;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * CIRCULAR is a larger circle, also kept out of the cycling list.
     */
    CIRCULAR {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Radius is 2 times ratio, twice that of LITTLE_CIRCLE; ratio 1.5 gives a box starting
            // at (x - 3, y - 3) with size 6 by 6.
            gd.strokeOval(x - (2 * ratio), y - (2 * ratio), 4 * ratio, 4 * ratio);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillOval(x - (2 * ratio), y - (2 * ratio), 4 * ratio, 4 * ratio);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return false;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * TRIANGULAR is the first constant that passes both filters, so it sits at index 0 of the
     * cycling list whether or not god mode is on.
     */
    TRIANGULAR {

        // Only builds the outline; the public methods then stroke or fill it. All three vertices
        // lie 5 times ratio from (x, y): the apex directly, and each base corner at sqrt(4.333² +
        // 2.5²), about 5.0, so the triangle is equilateral and centred on its circumcentre rather
        // than on its bounding box.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Starting a new path keeps segments from any earlier path out of the stroke or fill
            // that follows.
            gd.beginPath();
            gd.moveTo(x, y - (5 * ratio));
            gd.lineTo(x + (4.333 * ratio), y + (2.5 * ratio));
            gd.lineTo(x - (4.333 * ratio), y + (2.5 * ratio));
            // Closing adds the third edge back to the apex, so stroking draws all three sides
            // instead of leaving one open.
            gd.closePath();
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The path has to be built before stroke is called, because stroke paints whatever
            // path is current on the delegate at that moment.
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.stroke();
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.fill();
        }

        // One of the twelve constants that are eligible without god mode; the static block keeps
        // them in declaration order as indices 0 to 11.
        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * SQUARED is index 1 of the cycling list.
     */
    SQUARED {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Side is 7 times ratio with the corner offset by half of it, 3.5 times ratio; ratio 2
            // at (0, 0) gives the rect (-7, -7, 14, 14), centred on the point.
            gd.strokeRect(x - (3.5 * ratio), y - (3.5 * ratio), 7 * ratio, 7 * ratio);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillRect(x - (3.5 * ratio), y - (3.5 * ratio), 7 * ratio, 7 * ratio);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * PLUS_SHAPED is index 2; CROSS_SHAPED reuses this geometry, so changing it changes both
     * markers.
     */
    PLUS_SHAPED {

        // Twelve vertices walk around the plus outline, starting at the outer end of the right
        // edge of the arm at smaller y. Each arm is 2 times ratio wide (plus and minus one ratio
        // from the centre line) and reaches 4.5 times ratio from the centre, so ratio 2 gives a
        // marker 18 units across with arms 4 units wide.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.beginPath();
            gd.moveTo(x + (1 * ratio), y - (4.5 * ratio));
            // This vertex and the ones at plus or minus one ratio on both axes are the four inner
            // corners where the arms meet.
            gd.lineTo(x + (1 * ratio), y - (1 * ratio));
            gd.lineTo(x + (4.5 * ratio), y - (1 * ratio));
            gd.lineTo(x + (4.5 * ratio), y + (1 * ratio));
            gd.lineTo(x + (1 * ratio), y + (1 * ratio));
            gd.lineTo(x + (1 * ratio), y + (4.5 * ratio));
            gd.lineTo(x - (1 * ratio), y + (4.5 * ratio));
            gd.lineTo(x - (1 * ratio), y + (1 * ratio));
            gd.lineTo(x - (4.5 * ratio), y + (1 * ratio));
            gd.lineTo(x - (4.5 * ratio), y - (1 * ratio));
            gd.lineTo(x - (1 * ratio), y - (1 * ratio));
            gd.lineTo(x - (1 * ratio), y - (4.5 * ratio));
            // Closing joins the last vertex (x - ratio, y - 4.5 ratio) back to the start, forming
            // the outer end of that arm.
            gd.closePath();
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Same order as the other path markers: outline first, then stroke on the path just
            // built.
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.stroke();
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.fill();
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * CROSS_SHAPED is index 3: the plus turned by 45 degrees about its centre.
     */
    CROSS_SHAPED {

        // Rotates by -45 degrees about (x, y), runs the plus drawing, then rotates by +45 about
        // the same point. Because the pivot is the marker centre, the plus stays centred and only
        // its arms turn; when transform concatenates onto the current transform, the second
        // rotation brings the delegate back to its earlier transform within floating-point
        // rounding.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            // The pivot has to be the same (x, y) that the plus is drawn around; any other pivot
            // would move the marker away from its point as well as turning it.
            gd.transform(new Affine(new Rotate(-45d, x, y)));
            drawAction.run();
            // This undo must come after drawAction, since the stroke or fill inside the Runnable
            // needs the rotated transform still in place.
            gd.transform(new Affine(new Rotate(45d, x, y)));
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Delegating to PLUS_SHAPED keeps arm width and reach identical between the two
            // markers, 2 and 4.5 times ratio.
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, () -> PLUS_SHAPED.strokeOnGraphicalDelegate(gd, x, y, ratio));
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, () -> PLUS_SHAPED.fillOnGraphicalDelegate(gd, x, y, ratio));
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * REVERTED_TRIANGULAR is index 4: TRIANGULAR turned half a turn about its centre.
     */
    REVERTED_TRIANGULAR {

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            // A 180-degree turn about (x, y) maps the apex (x, y - 5 ratio) to (x, y + 5 ratio)
            // and the base line to y - 2.5 ratio; the matching +180 afterwards returns the
            // transform, following the same pattern as CROSS_SHAPED.
            gd.transform(new Affine(new Rotate(-180d, x, y)));
            drawAction.run();
            gd.transform(new Affine(new Rotate(180d, x, y)));
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // Reusing TRIANGULAR keeps both triangles the same size, 5 times ratio from centre to
            // each vertex.
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, () -> TRIANGULAR.strokeOnGraphicalDelegate(gd, x, y, ratio));
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, () -> TRIANGULAR.fillOnGraphicalDelegate(gd, x, y, ratio));
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * PENTAGONAL is index 5.
     */
    PENTAGONAL {

        // All five vertices lie 4.5 times ratio from the centre (4.28² + 1.39² and 2.645² + 3.64²
        // are both about 20.25, which is 4.5²) and are 72 degrees apart, giving a regular pentagon
        // with one vertex at smaller y; ratio 2 puts each vertex 9 units from the point.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.beginPath();
            gd.moveTo(x, y - (4.5 * ratio));
            // About 18 degrees off the horizontal, which is 72 degrees round from the vertex
            // straight above the centre.
            gd.lineTo(x + (4.28 * ratio), y - (1.39 * ratio));
            gd.lineTo(x + (2.645 * ratio), y + (3.64 * ratio));
            gd.lineTo(x - (2.645 * ratio), y + (3.64 * ratio));
            gd.lineTo(x - (4.28 * ratio), y - (1.39 * ratio));
            gd.closePath();
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.stroke();
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.fill();
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * STAR_SHAPED is index 6.
     */
    STAR_SHAPED {

        // Ten vertices alternate between an outer radius of 5 times ratio (4.755² + 1.545² is
        // about 25) and an inner radius of 2.5 times ratio (1.47² + 2.02² is about 6.25), 36
        // degrees apart, giving a five-pointed star with one tip at smaller y; ratio 2 puts tips
        // 10 units and notches 5 units from the centre.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.beginPath();
            gd.moveTo(x, y - (5 * ratio));
            gd.lineTo(x + (1.47 * ratio), y - (2.02 * ratio));
            gd.lineTo(x + (4.755 * ratio), y - (1.545 * ratio));
            gd.lineTo(x + (2.38 * ratio), y + (0.77 * ratio));
            gd.lineTo(x + (2.94 * ratio), y + (4.045 * ratio));
            // The inner vertex straight opposite the first tip, at half the outer radius.
            gd.lineTo(x, y + (2.5 * ratio));
            gd.lineTo(x - (2.94 * ratio), y + (4.045 * ratio));
            gd.lineTo(x - (2.38 * ratio), y + (0.77 * ratio));
            gd.lineTo(x - (4.755 * ratio), y - (1.545 * ratio));
            gd.lineTo(x - (1.47 * ratio), y - (2.02 * ratio));
            gd.closePath();
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.stroke();
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.fill();
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * DIAMOND_SHAPED is index 7.
     */
    DIAMOND_SHAPED {

        // Four vertices on the axes: 5 times ratio above and below, 4 times ratio left and right,
        // so the diamond is taller than wide; ratio 1.5 gives 15 units high and 12 wide.
        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.beginPath();
            gd.moveTo(x, y - (5 * ratio));
            gd.lineTo(x + (4 * ratio), y);
            gd.lineTo(x, y + (5 * ratio));
            gd.lineTo(x - (4 * ratio), y);
            gd.closePath();
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.stroke();
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio);
            gd.fill();
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * FIRST_QUARTER_MOON_SHAPED is index 8.
     */
    FIRST_QUARTER_MOON_SHAPED {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The ellipse box spans x - 6 ratio to x + 2 ratio, so its centre sits 2 ratio left of
            // x; the arc from -90 through 0 to +90 degrees keeps the half on the larger-x side,
            // and CHORD closes it with a straight edge at x - 2 ratio. The painted half-disc
            // covers x - 2 to x + 2 ratio and y - 4 to y + 4 ratio, centred on the point; ratio 1
            // at (10, 10) gives the box (4, 6, 8, 8) and a shape from 8 to 12.
            gd.strokeArc(x - (6 * ratio), y - (4 * ratio), 8 * ratio, 8 * ratio, -90, 180, ArcType.CHORD);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillArc(x - (6 * ratio), y - (4 * ratio), 8 * ratio, 8 * ratio, -90, 180, ArcType.CHORD);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * LAST_QUARTER_MOON_SHAPED is index 9, the mirror of the first-quarter marker.
     */
    LAST_QUARTER_MOON_SHAPED {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The box spans x - 2 ratio to x + 6 ratio, centre x + 2 ratio; the arc from 90 to 270
            // degrees keeps the half on the smaller-x side, so the flat chord lies at x + 2 ratio
            // and the curve reaches x - 2 ratio; ratio 1 at (10, 10) gives the box (8, 6, 8, 8)
            // and again a shape from 8 to 12.
            gd.strokeArc(x - (2 * ratio), y - (4 * ratio), 8 * ratio, 8 * ratio, 90, 180, ArcType.CHORD);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillArc(x - (2 * ratio), y - (4 * ratio), 8 * ratio, 8 * ratio, 90, 180, ArcType.CHORD);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * UP_HALF_CIRCULAR is index 10.
     */
    UP_HALF_CIRCULAR {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The box spans y - 2 ratio to y + 6 ratio, centre y + 2 ratio; the arc from 0 to 180
            // degrees passes 90, which in JavaFX's arc convention is the side toward smaller y, so
            // the chord lies at y + 2 ratio and the curve reaches y - 2 ratio, centring a shape 8
            // ratio wide and 4 ratio tall on the point.
            gd.strokeArc(x - (4 * ratio), y - (2 * ratio), 8 * ratio, 8 * ratio, 0, 180, ArcType.CHORD);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillArc(x - (4 * ratio), y - (2 * ratio), 8 * ratio, 8 * ratio, 0, 180, ArcType.CHORD);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * DOWN_HALF_CIRCULAR is index 11, the last marker available without god mode.
     */
    DOWN_HALF_CIRCULAR {

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The box spans y - 6 ratio to y + 2 ratio, centre y - 2 ratio; the arc from 180 to
            // 360 degrees passes 270, so the chord lies at y - 2 ratio and the curve reaches y + 2
            // ratio, the vertical mirror of UP_HALF_CIRCULAR.
            gd.strokeArc(x - (4 * ratio), y - (6 * ratio), 8 * ratio, 8 * ratio, 180, 180, ArcType.CHORD);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            gd.fillArc(x - (4 * ratio), y - (6 * ratio), 8 * ratio, 8 * ratio, 180, 180, ArcType.CHORD);
        }

        // Being the twelfth eligible constant, it is where the list wraps without god mode:
        // getPointStyle(12) gives 12 % 12 = 0, back to TRIANGULAR.
        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return false;
        }
    },
    /**
     * PACMAN_SHAPED is index 12, present only when GOD_MODE is true; it is the first of the
     * markers drawn from SVG path data.
     */
    PACMAN_SHAPED {

        // Path units are multiplied by SCALE times ratio; with ratio 1 a span of 10,000 path units
        // becomes 7.8 delegate units, and doubling ratio doubles it.
        private static final double SCALE = 0.00078;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            // Kept so the end of the method can put the delegate back as it was, whatever
            // transform it had on entry.
            final Affine transform = gd.getTransform();
            // When each transform call composes so the newest acts first on path coordinates, as
            // JavaFX GraphicsContext.transform does, a path x value px is first scaled about x to
            // x + s(px - x); this translation adds s times x, cancelling the -s times x, and the
            // next adds -3.5 ratio, giving x + s px - 3.5 ratio with s = SCALE times ratio.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // A fixed offset in delegate units that grows with ratio; with ratio 1 a path x of
            // 5000 lands at x + 3.9 - 3.5, which is x + 0.4.
            gd.transform(new Affine(new Translate(-3.5 * ratio, -0.5 * ratio)));
            // The negative y factor mirrors the path vertically about the pivot, so larger path y
            // values are drawn at smaller delegate y.
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            // The path is begun after the transforms are in place, so every command appended below
            // goes through the scale and both translations.
            gd.beginPath();
            // The path data is appended in its own units; the scale above is what brings it down
            // to marker size.
            gd.appendSVGPath("M5144.6,4994.7C2898.1,4750.4,1112.4,3026.9,789.8,791.9c-53-361.7-53-1011.5,0-1359.4C955.7-1685,1476.4-2689.7,2282.9-3447.7c1449.3-1366.4,3543.8-1723.5,5359.5-914.8c495.4,221.2,1002.3,564.5,1364,924c172.8,172.8,202.8,214.3,225.8,315.7c20.7,89.9,20.7,142.9,0,230.4c-25.4,108.3-85.3,172.8-1470.1,1559.9L6319.7,112.2l1442.4,1447c1419.4,1419.4,1444.7,1447,1472.4,1564.5c23,99.1,20.7,140.5-9.2,241.9c-27.6,101.4-64.5,152.1-202.8,285.7c-366.3,357.1-776.5,642.9-1251.2,873.3c-460.8,225.8-898.6,364-1389.4,440.1C6103.1,5008.5,5418.8,5024.6,5144.6,4994.7z M5250.6,2990.1c343.3-175.1,502.3-631.3,336.4-970.1c-129.1-265-347.9-410.1-638.3-428.6c-232.7-11.5-403.2,50.7-559.9,207.4c-161.3,161.3-212,285.7-212,525.3c0,168.2,9.2,214.3,64.5,327.2C4421.1,3017.7,4888.9,3176.7,5250.6,2990.1z");
            // drawAction is gd::stroke or gd::fill and has to run here, while the scaled transform
            // is still active and before the restore below.
            drawAction.run();
            // Putting back the Affine read at the start keeps the scale and translations from
            // carrying into later markers; without it each call would compound its transforms onto
            // the next one.
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            // The method reference is bound to this gd, so the stroke hits the same delegate that
            // holds the path.
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        // One of sixteen constants returning true here; the second filter in the static block
        // removes all of them unless GOD_MODE is set.
        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * LEAF_SHAPED is index 13 in god mode.
     */
    LEAF_SHAPED {

        // Ten times PACMAN's factor, so this path data is taken in smaller units: 1000 path units
        // become 7.8 delegate units at ratio 1.
        private static final double SCALE = 0.0078;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // With both scale factors positive, the same cancellation works on each axis: a path
            // point (px, py) lands at (x + s px - 4.5 ratio, y + s py - 4.5 ratio); at ratio 1 the
            // path point (500, 500) goes to (x - 0.6, y - 0.6).
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-4.5 * ratio, -4.5 * ratio)));
            // Positive factors on both axes keep the path's own orientation, unlike the markers
            // that negate y.
            gd.transform(new Affine(new Scale(SCALE * ratio, SCALE * ratio, x, y)));
            gd.beginPath();
            // One path-data string; stroke or fill is chosen by the Runnable passed in.
            gd.appendSVGPath("M861.7,22.6c-6.2-8.2-16.1-12.7-26.4-12.1c-10.3,0.6-19.5,6.5-24.6,15.4c-89.2,156-204.7,209.8-306.6,257.2c-66.7,31.1-129.7,60.4-176.6,113.6c-52.3,59.4-76.7,139.6-76.7,252.2c0,43.1,3.6,90.9,10.8,144.5C126.9,825.7,10,807.1,10,807.1v122.6c150.1,0,274.7-35.3,365.6-73.5c59.5-22.6,112-52.7,158.3-87.2c5.3-4,8.2-6.2,8.3-6.3c223.1-172.1,295.1-445.7,295.1-445.7c0,292.5-213.3,546.2-485.6,637c83.8,26.7,161.5,38.4,231.9,35.1c79-3.7,149.1-26.3,208.2-67.3C917.8,834.7,990,666.1,990,459.1C990,291.8,942,128.6,861.7,22.6L861.7,22.6z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * MUSHROOM_SHAPED is index 14 in god mode.
     */
    MUSHROOM_SHAPED {

        // At ratio 2 the effective factor is 0.0014, so 5000 path units span 7 delegate units.
        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Horizontally a path x of px lands at x + s px - 3.5 ratio; at ratio 1 a path x of
            // 5000 maps to x + 3.5 - 3.5, exactly x.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            // The negative y factor flips the path vertically about the pivot (x, y).
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M4539.9,4919.8c-1158.6-78.5-2085.4-386.8-2828.5-940.3c-218.3-164.7-635.8-580.2-794.7-794.7C258,2294.3-46.5,1099.4,168,241.5c78.5-316,204.9-541.9,427-767.9c136-136,193.4-178.1,325.5-243.2c279.6-130.2,434.7-151.3,928.8-120.7c390.7,24.9,764.1,61.3,1260.1,124.5c214.5,26.8,339,34.5,339,23c0-47.9-166.6-829.2-260.4-1227.5c-162.8-679.8-181.9-783.2-193.4-1076.2c-23-545.8,82.4-861.7,384.9-1166.2c241.3-241.3,538.1-379.2,978.6-459.6c241.3-44.1,974.7-49.8,1196.9-11.5c509.4,91.9,833,239.4,1068.6,490.2c199.2,214.5,306.4,455.8,348.5,796.6c44,337,7.7,616.6-170.4,1365.4c-134.1,563-281.5,1273.5-264.3,1288.8c5.7,5.7,185.8-11.5,400.2-38.3c947.9-118.7,1599-155.1,1851.8-99.6C9348.5-762,9769.8-246.9,9873.2,446.4c134,892.4-245.1,2091.2-913.5,2887.8C8167,4280.2,7037.1,4803,5545.3,4914C5302.1,4931.3,4754.4,4935.1,4539.9,4919.8z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * ICECREAM_SHAPED is index 15 in god mode.
     */
    ICECREAM_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Same horizontal placement as MUSHROOM_SHAPED: x + s px - 3.5 ratio with s = 0.0007
            // times ratio.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            // The first of two strings appended after a single beginPath; both become parts of one
            // path.
            gd.appendSVGPath("M4619,4993.8c-677.3-92.1-1278.6-400.9-1746.3-891.6c-407.8-430.8-652-912.3-769.5-1513.6c-57.6-301.8-59.9-1098.9-4.6-1280.9c82.9-267.2,317.9-523,571.3-624.3c103.7-41.5,172.8-50.7,368.6-50.7c223.5,0,253.4,4.6,398.6,71.4c285.7,135.9,486.1,393.9,552.9,721.1l30,149.8l16.1-126.7c20.7-182,152.1-430.8,292.6-562.1c64.5-59.9,186.6-142.8,271.8-182c142.8-69.1,172.8-73.7,396.3-73.7c223.5,0,253.4,4.6,396.2,73.7c85.2,39.2,207.3,122.1,271.8,182c135.9,126.7,267.2,375.5,290.3,546l16.1,119.8l43.8-172.8c108.3-442.3,449.2-732.6,884.6-755.6c525.3-27.6,933,306.4,1025.2,836.3c34.6,202.7,11.5,870.8-36.9,1142.7C7775.1,3203.7,7510.2,3706,7072.5,4146c-433.1,433.1-910,691.1-1511.3,815.5C5340,5007.6,4837.8,5026,4619,4993.8z");
            // Appending rather than starting a new path means the single stroke or fill below
            // paints both parts; a beginPath between the two calls would leave only this second
            // part.
            gd.appendSVGPath("M2716.1,100.6c0-6.9,421.6-1064.4,935.3-2349.8c905.4-2264.6,937.6-2340.6,1029.8-2419c216.6-184.3,527.6-156.7,693.4,64.5c43.8,57.6,1902.9,4655.9,1902.9,4704.3c0,6.9-1025.2,11.5-2280.7,11.5C3741.2,112.1,2716.1,107.5,2716.1,100.6z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * DONUT_SHAPED is index 16 in god mode.
     */
    DONUT_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Horizontal placement is x + s px - 3.5 ratio; at ratio 1 a path x of 1000 lands 2.8
            // units left of x.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M4537.7,4823.4C2484.5,4614.6,782.8,3167.6,260.6,1180.6c-234.4-889-211.4-1852,63.7-2723.2c94.2-292.9,208.9-517.1,379.6-743.8c145.2-193.6,287.9-303.1,425.4-321c81.5-10.2,112.1-33.1,188.5-145.2c399.9-565.5,1057.2-1108.1,1734.8-1426.6c1615.1-764.2,3502.7-517.1,4891,639.4c652.1,542.6,1169.3,1319.6,1418.9,2134.7c66.2,219.1,94.2,341.4,170.7,746.4c7.7,33.1,40.8,68.8,81.5,84.1C9808.3-500.6,9897.4-322.3,9900-9c2.5,820.3-254.7,1729.7-692.9,2460.8C8460.7,3700,7202.3,4548.3,5747.7,4785.2C5442,4833.6,4838.3,4854,4537.7,4823.4z M5350.3,1346.2c1077.6-280.2,1446.9-1615,667.4-2397.1c-575.7-578.3-1454.6-580.8-2030.3-7.6c-259.8,257.3-430.5,659.8-430.5,1016.4c0,626.7,486.6,1240.6,1103,1390.9C4845.9,1392.1,5174.5,1392.1,5350.3,1346.2z M8906.5-676.4c0-25.5-33.1-180.9-73.9-341.4C8544.7-2151.4,7755.1-3116.8,6703-3621.2c-1513.2-720.9-3309.1-412.7-4496.2,777c-119.7,119.7-285.3,308.3-366.8,417.8l-150.3,201.2l58.6,109.6c117.2,224.2,349,560.4,440.7,641.9c219.1,191.1,443.3,61.1,649.6-377c374.5-805,435.6-899.2,629.2-993.5c140.1-68.8,354.1-71.3,484-10.2c109.5,50.9,175.8,135,318.4,397.4c178.3,331.2,282.8,366.8,611.4,208.9c287.8-140.1,456-191.1,629.2-191.1c300.6-2.6,501.8,142.6,794.8,573.2c191.1,282.8,366.8,461.1,476.3,489.1c101.9,25.5,175.8-25.5,349-239.5c178.3-219.1,239.5-264.9,364.3-264.9c147.8,0,201.3,73.9,315.9,438.2c114.6,361.7,208.9,527.3,369.4,636.9c175.8,119.7,338.8,168.1,619,175.8C8888.7-628,8906.5-635.6,8906.5-676.4z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * FLOWER_SHAPED is index 17 in god mode.
     */
    FLOWER_SHAPED {

        private static final double SCALE = 0.007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Both factors are positive, so a path point (px, py) lands at (x + s px - 3.5 ratio,
            // y + s py - 4 ratio); at ratio 1 the path point (500, 500) goes to (x, y - 0.5).
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -4 * ratio)));
            // Scaling about (x, y) is what lets the first translation cancel the pivot offset;
            // after that only the path coordinates and the fixed ratio offsets place the shape.
            gd.transform(new Affine(new Scale(SCALE * ratio, SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M84.8,630.5c47.8-10.4,95.4-9.2,142.9,3.6c47.5,12.8,89.9,37.2,127.3,73.3c18,18,33.3,38.3,45.7,60.8c12.5,22.5,22,45.9,28.6,70.2c6.6,24.3,10,48.9,10.4,73.8c0.3,24.9-1.9,48.8-6.8,71.7c-47.1,10.4-94.6,7.6-142.4-8.3c-47.8-15.9-90.1-42.3-126.8-79c-37.4-36-62.5-77.8-75.4-125.2C75.6,723.8,74.4,676.9,84.8,630.5L84.8,630.5z M915.2,630.5c10.4,46.4,9.2,93.4-3.6,140.8c-12.8,47.5-37.6,89.2-74.3,125.2c-18,18-39.1,33.1-63.4,45.2c-24.2,12.1-49.9,21.8-76.9,29.1c-27,7.3-54.9,12.1-83.7,14.6c-28.8,2.4-57,2.9-84.7,1.6h-60.3V596.2c-40.2-4.2-77.6-15.2-112.2-33.3c-27-13.9-51.8-31.2-74.3-52c-22.5-20.8-41.7-44-57.7-69.6c-15.9-25.6-28.4-53.4-37.4-83.1c-9-29.8-13.5-61-13.5-93.5c0-43.7,8.7-85.9,26-126.8c33.3,8.3,63.9,21,92,37.9c28.1,17,53.2,37.6,75.4,61.8c6.2-47.1,21.7-90.2,46.2-129.4c24.6-39.1,55.6-71.9,93-98.2c38.8,26.3,70.5,59.6,95.1,99.8c24.6,40.2,39.7,84.2,45.2,132c22.2-24.3,47.5-45.2,75.9-62.9c28.4-17.7,59.2-30.7,92.5-39c15.9,39.5,23.9,81.1,23.9,124.7c0,31.9-4.3,62.7-13,92.5c-8.7,29.8-21.1,57.5-37.4,83.1c-16.3,25.6-35.5,48.8-57.7,69.6c-22.2,20.8-46.8,38.1-73.8,52v1c-19.4,9.7-39.3,17.5-59.8,23.4c-20.4,5.9-41.7,9.5-63.9,10.9v279.6c8.3-28.4,21.1-55.6,38.5-81.6c17.3-26,37.4-50.1,60.3-72.2c18-18,38.6-34,61.8-47.8c23.2-13.9,47.3-24.9,72.2-33.3c24.9-8.3,50.2-13.5,75.9-15.6C867.1,624.2,891.6,625.6,915.2,630.5L915.2,630.5z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * TOOTH_SHAPED is index 18 in god mode.
     */
    TOOTH_SHAPED {

        private static final double SCALE = 0.007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // With the positive factors, the path point (500, 500) at ratio 1 lands at (x, y +
            // 0.5), since 0.007 times 500 is 3.5 and the offsets are -3.5 and -3.
            gd.transform(new Affine(new Translate(-3.5 * ratio, -3 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M874.9,169.5C855,104.9,793.5,55,747.3,25.4c-31.6-20.2-72-20.6-103.9-1.2l-82.6,50c-37.4,22.6-84.2,22.6-121.5,0l-82.5-50c-32-19.4-72.4-18.9-103.9,1.2C206.4,55,145,104.9,125,169.5c-33.3,108.2-83.2,241.3,41.6,391.1c0,0-66.5,283,91.5,416.1c0,0,115.5,52,99.9-49.9c-10.1-66.2-9.4-311.4,142-323.4c151.4,12,152.1,257.2,142,323.4c-15.6,101.9,99.8,49.9,99.8,49.9c158.1-133.1,91.6-416.1,91.6-416.1C958.2,410.9,908.3,277.7,874.9,169.5z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * FIRE_SHAPED is index 19 in god mode.
     */
    FIRE_SHAPED {

        private static final double SCALE = 0.007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Equal offsets on both axes: at ratio 2, s is 0.014 and the path point (500, 500)
            // lands at (x + 7 - 7, y + 7 - 7), exactly (x, y).
            gd.transform(new Affine(new Translate(-3.5 * ratio, -3.5 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M511.1,205.1c0,0,228.4,91.9,172.6,271c-55.8,179.1,44.6,143.1,78.1,66.3c33.5-76.8,11.2-204.7,89.3-238.8c-22.3,102.3,44.7,127.9,100.5,213.2c55.8,85.3,55.8,170.6-33.5,247.3c-89.3,76.8-189.8-17.1-245.6,42.6c-55.8,59.7-145.1,162.1-312.6,85.3c-167.4-76.8-182.1-162-182.1-162S17.9,824.2,10.4,713C-0.7,547.1,200.2,610.6,122.1,380.4C264.1,493.2,180.7,577,300.7,550.9c77.3-16.8,165.8-134.6,87.7-211.3c-78.1-76.8,85.8-259.2,85.8-259.2L511.1,205.1z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * FOOTSTEP_SHAPED is index 20 in god mode.
     */
    FOOTSTEP_SHAPED {

        // At ratio 1 a span of 1000 path units becomes 1.05 delegate units.
        private static final double SCALE = 0.00105;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Horizontally the result is x + s px - 5.5 ratio; at ratio 1 a path x of 5000 lands
            // at x + 5.25 - 5.5, which is x - 0.25.
            gd.transform(new Affine(new Translate(-5.5 * ratio, -1.5 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            // Six strings follow this one beginPath, so all six parts share the same transform and
            // are painted by a single stroke or fill.
            gd.beginPath();
            gd.appendSVGPath("M4065.5,4991.4c-186.8-60.7-364.3-228.9-455.4-429.7c-207.8-453-51.4-1039.2,326.9-1237.7c130.8-67.7,362-67.7,495.1,2.3c488.1,254.6,607.1,1057.9,219.5,1482.9C4509.2,4965.7,4240.7,5049.8,4065.5,4991.4z");
            gd.appendSVGPath("M5543.7,4477.7c-287.2-133.1-474.1-462.4-406.3-719.3c112.1-411,623.5-413.3,833.7-7c25.7,51.4,44.4,154.1,51.4,270.9c9.4,154.1,2.3,207.8-37.4,296.6C5901,4508,5739.9,4566.4,5543.7,4477.7z");
            gd.appendSVGPath("M6389.1,3917.2c-86.4-51.4-252.2-231.2-298.9-319.9c-18.7-37.4-46.7-114.4-63.1-170.5c-58.4-217.2,67.7-455.4,275.6-518.4c196.2-58.4,429.7,53.7,537.1,261.6c46.7,88.7,53.7,128.4,44.4,289.6C6865.4,3844.8,6629.6,4064.3,6389.1,3917.2z");
            gd.appendSVGPath("M7082.6,3095.2c-130.8-65.4-301.3-256.9-333.9-376c-14-51.4-16.3-135.4-9.3-186.8c28-163.5,226.5-310.6,383-280.2c212.5,42,399.3,518.4,296.6,763.6C7360.5,3151.3,7250.8,3179.3,7082.6,3095.2z");
            gd.appendSVGPath("M4404.1,3064.9c-312.9-100.4-681.9-364.3-789.3-562.8c-65.4-121.4-70.1-387.6-7-572.1c60.7-182.1,259.2-572.1,455.4-896.7c324.6-534.8,418-773,439-1125.6c30.4-490.4-161.1-910.7-611.8-1335.7c-245.2-233.5-532.4-425-920.1-616.5c-350.3-172.8-485.7-296.6-616.5-558.1C1975.5-3371,2167-4461.5,2725.1-4725.4c291.9-135.4,642.2-58.4,1076.5,235.8c226.5,156.5,973.8,896.7,1338.1,1328.7C6393.7-1671,7152.7-129.7,7157.4,937.5c0,203.2-11.7,294.2-53.7,432c-219.5,723.9-1069.5,1454.8-1954.6,1681.3C4938.9,3104.5,4553.6,3111.6,4404.1,3064.9z");
            gd.appendSVGPath("M7526.3,2184.5c-214.8-107.4-284.9-329.3-147.1-467c46.7-44.4,93.4-67.7,137.8-67.7c135.4,0,289.6,186.8,322.3,392.3C7867.2,2217.2,7724.8,2282.6,7526.3,2184.5z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * SKULL_SHAPED is index 21 in god mode.
     */
    SKULL_SHAPED {

        private static final double SCALE = 0.0008;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Horizontally x + s px - 4 ratio; at ratio 1 a path x of 5000 maps to x + 4 - 4,
            // exactly x.
            gd.transform(new Affine(new Translate(-4 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M4314.9,4976.7c-912.1-147.8-1648.4-518.8-2225.7-1124c-446.2-468.6-733.5-1015.2-875.8-1679c-69.7-326.3-69.7-1151.9,0-1547.9c66.9-365.4,223.1-878.6,329.1-1082.2c111.6-209.2,195.2-276.1,451.8-362.6c463-156.2,680.5-376.5,1090.5-1104.5c256.6-460.2,404.4-588.5,669.4-588.5c231.5,0,376.5,139.5,418.4,398.8c8.4,58.6,41.8,131.1,72.5,161.8c125.5,125.5,359.8,11.1,359.8-175.7c0-270.5,318-463,557.8-337.5c122.7,64.2,223.1,212,223.1,334.7c0,189.7,234.3,304,359.8,178.5c30.7-30.7,64.2-103.2,72.5-161.8c41.8-259.4,186.9-398.8,415.6-398.8c159,0,312.4,75.3,426.8,203.6c47.4,53,181.3,265,298.4,474.1c354.2,630.4,594.1,867.4,1020.8,1009.7c125.5,41.8,259.4,103.2,301.2,139.5c315.2,265,602.5,1483.8,552.2,2345.6c-92,1653.9-1216,2903.4-2942.5,3277.2C5533.7,5013,4680.2,5035.3,4314.9,4976.7z M3715.2,2095.6c164.6-80.9,345.8-262.2,437.9-437.9c67-122.7,75.3-172.9,75.3-404.4c0-237.1-8.4-281.7-78.1-412.8C4055.5,659.2,3890.9,497.4,3718,411c-111.6-53-175.7-64.2-410-64.2c-256.6,0-290.1,5.6-426.7,80.9c-312.4,172.9-490.9,474.1-493.7,825.6c0,184.1,13.9,237.1,92,396.1c108.8,220.3,281.7,384.9,490.9,468.6C3168.5,2196,3531.1,2184.8,3715.2,2095.6z M7109.5,2076.1c538.3-292.9,658.2-998.5,248.2-1455.9c-340.3-376.5-976.2-390.5-1333.2-33.5c-58.6,58.6-142.2,172.9-184.1,253.8c-69.7,131.1-78.1,175.7-78.1,412.8c0,225.9,11.1,284.5,66.9,390.5c97.6,186.9,164.6,265,298.4,362.6c192.5,136.7,301.2,167.3,582.9,159C6925.5,2159.7,6981.2,2145.8,7109.5,2076.1z M5226.9,193.4c189.7-172.9,407.2-702.9,410-995.7c0-106-131.1-228.7-298.4-276.1c-223.1-64.2-619.2-44.6-792.1,39c-175.7,86.5-209.2,167.4-164.6,415.6C4471-110.6,4744.4,305,4998.2,305C5087.4,305,5129.3,285.5,5226.9,193.4z");
            // The second string joins the same path, so both parts are painted together by
            // drawAction.
            gd.appendSVGPath("M2225.8-1535.8c27.9-103.2,47.4-354.2,61.3-780.9c22.3-708.4,27.9-727.9,273.3-1093.3C2951-3990.2,3690.1-4528.5,4367.8-4721c323.5-92,931.5-92,1255.1,0c694.5,198,1408.5,722.4,1812.9,1327.6c239.9,362.6,265,454.6,265,1026.4c0,357,13.9,546.7,53,733.5l50.2,248.2l-128.3-139.5c-69.7-78.1-172.9-217.5-225.9-312.4c-53-94.8-159-278.9-237.1-410c-175.7-306.8-382.1-521.6-591.3-622l-161.8-75.3H4995.4c-1455.9,0-1464.3,0-1598.1,61.4c-292.9,136.7-449,315.2-775.4,898.1c-97.6,175.7-237.1,382.1-309.6,460.2l-131.1,142.2L2225.8-1535.8z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * BURGER_SHAPED is index 22 in god mode.
     */
    BURGER_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Horizontal placement x + s px - 3.5 ratio, with s = 0.0007 times ratio.
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            // Four strings follow this beginPath; all of them are painted by the one drawAction
            // call.
            gd.beginPath();
            gd.appendSVGPath("M4711.1,4150.6C2722.8,4049,1065.3,3098.7,623,1801.7c-53.8-159.4-105.6-432.3-105.6-559.8v-87.7H5000h4482.6v87.7c0,129.5-51.8,400.4-107.6,565.8C9006.5,2885.5,7741.4,3768.1,6155.5,4051C5715.2,4128.7,5115.5,4170.5,4711.1,4150.6z M4322.6,3678.5c135.5-67.7,25.9-163.4-189.3-163.4c-103.6,0-155.4,10-197.2,35.9c-117.5,77.7-19.9,153.4,197.2,153.4C4211,3704.4,4294.7,3692.4,4322.6,3678.5z M6482.3,3399.5c55.8-41.8,29.9-97.6-67.7-147.4c-169.3-87.7-378.5-79.7-378.5,12C6036,3365.7,6384.6,3471.2,6482.3,3399.5z M3143.2,2859.6c31.9-31.9,29.9-37.9-21.9-81.7c-103.6-91.6-348.6-121.5-432.3-53.8c-41.8,33.9-41.8,35.9-6,81.7C2758.7,2899.5,3069.5,2935.3,3143.2,2859.6z M5239.1,2758c137.5-71.7,25.9-159.4-199.2-159.4c-203.2,0-308.8,89.6-183.3,157.4C4930.3,2795.9,5163.4,2797.9,5239.1,2758z M8406.8,2662.4c123.5-61.8,33.9-151.4-165.4-167.4c-85.7-8-145.4-2-199.2,19.9c-95.6,41.8-101.6,103.6-8,143.4C8113.9,2694.3,8341.1,2696.3,8406.8,2662.4z M3958,2158.3c27.9-75.7-107.6-167.3-275-183.3c-179.3-17.9-253,39.8-159.4,123.5C3619.4,2184.2,3932.1,2226.1,3958,2158.3z M7313,2036.8c129.5-67.7,155.4-131.5,63.8-167.3c-113.6-43.8-424.4,71.7-424.4,159.4c0,53.8,17.9,61.8,139.5,61.8C7175.6,2090.6,7233.3,2076.7,7313,2036.8z M1991.7,1837.6c127.5-65.7,159.4-107.6,119.5-155.4c-57.8-69.7-386.5,14-446.3,111.6C1599.2,1903.3,1806.4,1931.2,1991.7,1837.6z M5537.9,1736c37.9-17.9,69.7-47.8,69.7-63.8c0-81.7-276.9-129.5-416.4-71.7c-87.7,35.9-103.6,65.8-61.8,111.6C5189.3,1777.8,5426.3,1793.8,5537.9,1736z");
            gd.appendSVGPath("M457.6,909.2c-193.3-129.5-191.3-404.4,4-522c65.7-39.8,105.6-39.8,4448.8-45.8c2410.6-4,4430.8,0,4490.6,6c302.8,35.9,392.5,412.4,135.5,567.8C9474.6,955,9398.9,955,4998,955H523.3L457.6,909.2z");
            gd.appendSVGPath("M658.8,98.3C381.9-1.3,182.7-230.4,120.9-515.3C93-650.8,93-1103,120.9-1240.5c51.8-249,263-506,490.1-597.7l115.5-45.8H5000h4273.4l115.5,45.8c227.1,91.6,438.3,348.7,490.1,597.7c27.9,137.5,27.9,589.7,0,725.2c-53.8,247-241.1,482.1-470.2,589.7c-109.6,49.8-135.5,53.8-456.2,59.8l-340.7,8L8414.8-61.1c-729.2-751.1-1330.9-980.2-1821-691.3c-61.7,35.9-229.1,187.3-388.5,346.7C6036-236.4,5894.5-108.9,5850.7-90.9c-149.4,61.7-344.7,27.9-498.1-85.7c-69.7-49.8-123.5-71.7-193.3-79.7c-125.5-12-217.2,39.9-434.3,245l-159.4,149.4H2667C832.2,136.2,762.4,136.2,658.8,98.3z");
            gd.appendSVGPath("M523.3-2296.4c41.8-719.2,394.5-1179.4,1081.8-1410.5c292.9-99.6,643.5-159.4,1203.3-203.2c440.3-33.9,4207.7-33.9,4582.2,0C8598-3798.6,9157.9-3483.8,9391-2784.5c45.8,139.5,91.6,418.4,91.6,565.8v127.5l-2364.8-8c-2368.8-10-2470.4-12-2984.4-83.7c-510-73.7-1032-211.2-1366.7-362.6c-221.1-101.6-446.3-259-593.7-416.4c-127.5-137.5-139.5-145.4-151.4-103.6c-29.9,93.6-177.3,368.6-265,494.1c-51.8,71.7-167.4,207.2-261,304.8l-167.3,173.3H919.8H511.4L523.3-2296.4z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * BONE_SHAPED is index 23 in god mode.
     */
    BONE_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Horizontally a path x of 5000 at ratio 2 lands at x + 7 - 7, exactly x, since s is
            // 0.0014.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M7155.4,5004.3c-24.6-4.5-100.4-20.1-167.4-33.5c-424.1-87-825.8-493.3-915.1-928.5c-40.2-187.5-17.9-522.3,44.6-687.4c64.7-171.9,167.4-330.3,290.2-453.1l98.2-96L4403.5,705.6L2303.2-1396.9l-96,98.2c-122.8,122.8-281.2,225.4-453.1,290.2c-165.2,62.5-500,84.8-687.4,44.6c-207.6-42.4-433-167.4-598.2-332.5c-488.8-486.6-491-1247.6-8.9-1732c250-252.2,522.3-368.3,863.8-368.3h174.1v-174.1c0-334.8,116.1-616,354.9-854.8c243.3-243.3,537.9-363.8,883.8-363.8c551.3,2.3,1044.5,386.1,1182.9,924c53.6,200.9,35.7,540.2-33.5,725.4c-64.7,171.9-167.4,330.3-290.2,453.1l-98.2,96L5599.8-490.7L7700,1611.8l96-98.2c223.2-223.2,479.9-334.8,810.2-350.4c368.3-17.8,642.8,80.4,903.9,325.9c511.1,477.6,520,1274.4,24.6,1765.5c-243.3,241-520,357.1-854.8,357.1h-174.1v174.1c0,334.8-116.1,611.6-357.1,854.8c-154,156.2-368.3,281.2-558,328.1C7470.1,4997.6,7217.9,5019.9,7155.4,5004.3z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * SUN_SHAPED is index 24 in god mode.
     */
    SUN_SHAPED {

        private static final double SCALE = 0.007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // With the flipped scale, a path y value py first lands at y - s py + s y; this
            // translation adds -s y, cancelling that term, and the next adds 3 ratio, giving y - s
            // py + 3 ratio. Horizontally it is x + s px - 3.5 ratio, so at ratio 1 the path point
            // (500, 500) goes to (x, y - 0.5).
            gd.transform(new Affine(new Translate(SCALE * ratio * x, -SCALE * ratio * y)));
            // The vertical offset is positive here because the vertical scale below is negative.
            gd.transform(new Affine(new Translate(-3.5 * ratio, 3 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M192.1,730.6c10.9-10.3,23.8-15.5,38.7-15.5c14.9,0,27.8,5.2,38.7,15.5c10.9,10.9,16.3,23.8,16.3,38.7s-5.4,27.8-16.3,38.7l-38.7,38.7c-10.9,10.9-23.8,16.3-38.7,16.3c-14.9,0-27.8-5.4-38.7-16.3c-10.3-10.9-15.5-23.8-15.5-38.7c0-14.9,5.2-27.8,15.5-38.7L192.1,730.6z M153.4,230.7C143.1,219.9,138,207,138,192.1c0-14.9,5.2-27.8,15.5-38.7c10.9-10.9,23.8-16.3,38.7-16.3c14.9,0,27.8,5.4,38.7,16.3l38.7,38.7c10.9,10.9,16.3,23.8,16.3,38.7c0,14.9-5.4,27.5-16.3,37.8c-10.9,10.9-23.8,16.3-38.7,16.3c-14.9,0-27.8-5.4-38.7-16.3L153.4,230.7z M808.8,268.5c-10.9,10.9-23.8,16.3-38.7,16.3c-14.9,0-27.8-5.4-38.7-16.3c-10.9-10.3-16.3-22.9-16.3-37.8c0-14.9,5.4-27.8,16.3-38.7l38.7-38.7c10.3-10.9,23-16.3,38.2-16.3c15.2,0,27.9,5.4,38.2,16.3c10.9,10.9,16.3,23.8,16.3,38.7c0,14.9-5.4,27.8-16.3,38.7L808.8,268.5z M500.4,173.2c-14.9,0-27.8-5.3-38.7-15.9c-10.9-10.6-16.3-23.3-16.3-38.2v-55c0-14.9,5.4-27.6,16.3-38.2C472.7,15.3,485.5,10,500.4,10c14.9,0,27.6,5.3,38.2,15.9c10.6,10.6,15.9,23.3,15.9,38.2v55c0,14.9-5.3,27.6-15.9,38.2C528.1,167.9,515.3,173.2,500.4,173.2 M173.2,499.6c0,14.9-5.3,27.8-15.9,38.7c-10.6,10.9-23.3,16.3-38.2,16.3l-54.1,0c-14.9,0-27.8-5.4-38.7-16.3C15.4,527.3,10,514.5,10,499.6c0-14.9,5.4-27.6,16.3-38.2c10.9-10.6,23.8-15.9,38.7-15.9h54.1c14.9,0,27.6,5.3,38.2,15.9C167.9,471.9,173.2,484.7,173.2,499.6 M846.6,769.3c10.9,10.9,16.3,23.8,16.3,38.7c0,14.9-5.4,27.8-16.3,38.7c-10.3,10.9-23,16.3-38.2,16.3c-15.2,0-27.9-5.4-38.2-16.3l-38.7-38.7c-10.9-10.9-16.3-23.8-16.3-38.7s5.4-27.8,16.3-38.7c10.9-10.3,23.8-15.5,38.7-15.5c14.9,0,27.8,5.2,38.7,15.5L846.6,769.3z M500.4,229c37.2,0,72.3,7.2,105.2,21.5c32.9,14.3,61.7,33.6,86.3,58c24.6,24.3,44.1,53,58.4,85.9c14.3,32.9,21.5,68,21.5,105.2c0,37.8-7.2,73.1-21.5,106.1c-14.3,32.9-33.8,61.6-58.4,85.9c-24.6,24.3-53.4,43.7-86.3,58c-32.9,14.3-68,21.5-105.2,21.5c-37.8,0-73.1-7.2-106.1-21.5c-32.9-14.3-61.6-33.6-85.9-58c-24.3-24.3-43.7-53-58-85.9c-14.3-32.9-21.5-68.3-21.5-106.1c0-37.2,7.2-72.3,21.5-105.2c14.3-32.9,33.6-61.6,58-85.9c24.3-24.3,53-43.7,85.9-58C427.3,236.2,462.6,229,500.4,229 M500.4,666.2c22.9,0,44.5-4.4,64.8-13.3c20.3-8.9,37.9-20.8,52.8-35.6c14.9-14.9,26.8-32.5,35.6-52.8c8.9-20.3,13.3-41.9,13.3-64.8c0-22.9-4.4-44.4-13.3-64.4c-8.9-20-20.8-37.6-35.6-52.8c-14.9-15.2-32.5-27.1-52.8-35.6c-20.3-8.6-41.9-12.9-64.8-12.9c-22.9,0-44.5,4.3-64.9,12.9c-20.3,8.6-37.9,20.5-52.8,35.6s-26.8,32.8-35.6,52.8c-8.9,20-13.3,41.5-13.3,64.4c0,22.9,4.4,44.5,13.3,64.8c8.9,20.3,20.8,37.9,35.6,52.8c14.9,14.9,32.5,26.8,52.8,35.6C455.9,661.8,477.5,666.2,500.4,666.2 M500.4,826.8c14.9,0,27.6,5.3,38.2,15.9c10.6,10.6,15.9,23.3,15.9,38.2v55c0,14.9-5.3,27.6-15.9,38.2c-10.6,10.6-23.3,15.9-38.2,15.9c-14.9,0-27.8-5.3-38.7-15.9c-10.9-10.6-16.3-23.3-16.3-38.2v-55c0-14.9,5.4-27.6,16.3-38.2C472.7,832.1,485.5,826.8,500.4,826.8 M935.9,445.5c14.9,0,27.6,5.3,38.2,15.9c10.6,10.6,15.9,23.3,15.9,38.2c0,14.9-5.3,27.8-15.9,38.7c-10.6,10.9-23.3,16.3-38.2,16.3h-54.1c-14.9,0-27.8-5.4-38.7-16.3s-16.3-23.8-16.3-38.7c0-14.9,5.4-27.6,16.3-38.2c10.9-10.6,23.8-15.9,38.7-15.9H935.9z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * PHONE_SHAPED is index 25 in god mode.
     */
    PHONE_SHAPED {

        private static final double SCALE = 0.007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Both factors positive with equal offsets: at ratio 1 the path point (500, 500) lands
            // at (x, y), as for FIRE_SHAPED.
            gd.transform(new Affine(new Translate(-3.5 * ratio, -3.5 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M990,784c0,12.5-2.3,28.9-7,49.1c-4.6,20.2-9.5,36.1-14.6,47.7c-9.7,23.2-38,47.8-84.9,73.8C839.9,978.2,796.7,990,754,990c-12.5,0-24.7-0.8-36.5-2.4c-11.8-1.6-25.2-4.5-40-8.7c-14.8-4.2-25.9-7.5-33.1-10.1c-7.2-2.6-20.1-7.3-38.6-14.3c-18.6-7-29.9-11.1-34.1-12.5c-45.5-16.2-86.1-35.5-121.8-57.8c-59.4-36.7-120.8-86.7-184.1-150c-63.3-63.3-113.3-124.7-150-184.1C93.5,514.4,74.3,473.8,58,428.3c-1.4-4.2-5.6-15.5-12.5-34.1c-7-18.6-11.7-31.4-14.3-38.6c-2.6-7.2-5.9-18.2-10.1-33.1c-4.2-14.8-7.1-28.2-8.7-40S10,258.5,10,246c0-42.7,11.8-85.8,35.5-129.5c26-46.9,50.6-75.2,73.8-84.9c11.6-5.1,27.5-10,47.7-14.6c20.2-4.6,36.5-7,49.1-7c6.5,0,11.4,0.7,14.6,2.1c8.4,2.8,20.6,20.4,36.9,52.9c5.1,8.8,12.1,21.3,20.9,37.6c8.8,16.2,16.9,31,24.4,44.2c7.4,13.2,14.6,25.6,21.6,37.2c1.4,1.9,5.5,7.7,12.2,17.4c6.7,9.7,11.7,18,15,24.7c3.2,6.7,4.9,13.3,4.9,19.8c0,9.3-6.6,20.9-19.8,34.8c-13.2,13.9-27.6,26.7-43.2,38.3c-15.5,11.6-29.9,23.9-43.2,36.9c-13.2,13-19.8,23.7-19.8,32c0,4.2,1.2,9.4,3.5,15.7c2.3,6.3,4.3,11,5.9,14.3c1.6,3.2,4.9,8.8,9.7,16.7s7.5,12.3,8,13.2c35.3,63.6,75.6,118.1,121.1,163.6c45.5,45.5,100,85.8,163.6,121.1c0.9,0.5,5.3,3.1,13.2,8c7.9,4.9,13.5,8.1,16.7,9.7c3.2,1.6,8,3.6,14.3,5.9c6.3,2.3,11.5,3.5,15.7,3.5c8.4,0,19-6.6,32-19.8c13-13.2,25.3-27.6,36.9-43.2c11.6-15.5,24.4-29.9,38.3-43.2s25.5-19.8,34.8-19.8c6.5,0,13.1,1.6,19.8,4.9c6.7,3.2,15,8.2,24.7,15s15.5,10.8,17.4,12.2c11.6,7,24,14.2,37.2,21.6c13.2,7.4,28,15.5,44.2,24.4c16.2,8.8,28.8,15.8,37.6,20.9c32.5,16.2,50.1,28.5,52.9,36.9C989.3,772.6,990,777.5,990,784L990,784z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * POOP_SHAPED is index 26 in god mode.
     */
    POOP_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            // Horizontal placement x + s px - 3.5 ratio; the two strings below share this
            // transform and one paint call.
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M4906.3,4676.7c-597.6-586.1-831.2-1026.6-831.2-1562.8c0-264.3,26.8-379.2,183.9-842.7c260.5-766.1,226-984.4-195.4-1321.5L3895,815.6l218.3-30.6c294.9-42.1,1156.8-3.8,1677.7,72.8c498,72.8,1340.7,279.6,1601.1,394.5c164.7,69,180,88.1,180,206.8c0,176.2-130.3,678-226,861.9c-122.5,245.2-448.1,609.1-704.8,796.8c-130.2,95.8-471.1,291.1-754.6,436.7c-283.4,141.7-566.9,314.1-628.2,379.2c-160.9,168.5-176.2,432.9-49.8,800.6c53.6,153.2,84.3,275.8,65.1,275.8C5258.7,5010,5094,4860.6,4906.3,4676.7z");
            gd.appendSVGPath("M7725.5,808c-53.6-7.7-260.5-68.9-459.7-130.2C5465.5,107,3948.7,41.9,3266.9,505.3c-340.9,229.8-846.5,272-1233.4,103.4c-233.7-103.4-490.3-348.6-620.5-597.6c-92-172.4-103.4-233.6-103.4-574.6c0-417.5,49.8-566.9,287.3-835l114.9-130.3l-260.5-19.2c-950-68.9-1539.9-1152.9-1049.6-1934.4c187.7-302.6,869.5-708.6,1589.6-949.9c869.5-287.3,1628-383,2861.4-352.4c1283.2,30.6,2191,172.4,3428.3,528.6c904,260.5,1145.3,413.7,1367.5,869.5c107.2,218.4,126.4,295,126.4,543.9c0,252.8-19.2,325.6-126.4,543.9c-76.6,157-191.5,314.1-298.8,409.9c-172.4,149.4-517.1,310.3-670.3,310.3c-61.3,0-42.2,34.5,107.2,183.8C9453-747.2,9276.9,325.3,8438,700.7C8238.8,792.6,7901.7,842.4,7725.5,808z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    },
    /**
     * The last constant, index 27, so the god-mode list has 28 entries and getPointStyle(28) wraps
     * back to TRIANGULAR.
     */
    COCK_SHAPED {

        private static final double SCALE = 0.0007;

        private void drawOnGraphicalDelegateImpl(final GraphicalDelegate gd, final double x, final double y, final double ratio,
                final Runnable drawAction) {
            final Affine transform = gd.getTransform();

            // Horizontal placement x + s px - 3.5 ratio with s = 0.0007 times ratio, as for the
            // other 0.0007 markers.
            gd.transform(new Affine(new Translate(SCALE * ratio * x, SCALE * ratio * y)));
            gd.transform(new Affine(new Translate(-3.5 * ratio, -1 * ratio)));
            gd.transform(new Affine(new Scale(SCALE * ratio, -SCALE * ratio, x, y)));
            gd.beginPath();
            gd.appendSVGPath("M4280.7,4996.7c-724.6-61-1571.1-234.2-1949.2-397.6c-190.3-80.5-661.1-658.7-939.2-1146.6c-653.8-1153.9-802.6-2381-390.3-3266.6c226.9-490.4,675.8-924.6,1253.9-1217.4c156.1-78.1,592.8-248.8,636.7-248.8c4.9,0,12.2,719.7,14.6,1600.4l7.3,1600.4l80.5,70.8c124.4,112.2,324.5,80.5,390.3-63.4c22-46.3,29.3-536.7,29.3-1944.4c0-1493,7.3-1876,31.7-1866.3c304.9,131.7,407.4,170.8,602.6,219.6c300.1,78.1,602.6,114.7,951.4,114.7c578.2,0,1000.2-90.3,1556.5-334.2c22-9.7,29.3,373.3,29.3,1868.7c0,2044.4-4.9,1983.4,134.2,2046.8c107.4,48.8,200.1,34.2,285.5-41.5l80.5-70.8l7.3-1600.4c2.4-880.7,9.8-1600.4,14.6-1600.4c7.3,0,107.4,34.2,226.9,75.6C8084-941.2,8689-443.5,8981.7,146.8c573.3,1151.5,117.1,2976.3-1063.7,4249.8c-190.3,204.9-246.4,229.3-807.5,373.3c-405,102.5-853.9,180.5-1280.8,219.6C5573.6,5011.4,4514.9,5018.7,4280.7,4996.7z");
            gd.appendSVGPath("M4646.6-2061c-441.6-48.8-829.5-170.8-1105.1-348.9c-278.1-178.1-370.8-336.7-370.8-619.7c2.4-822.1,646.5-1578.4,1483.3-1741.8c197.6-36.6,678.2-17.1,858.7,39c478.2,146.4,885.6,485.5,1114.9,922.2c126.8,239.1,180.5,439.1,192.7,724.6c12.2,251.3,12.2,258.6-61,383c-161,270.8-595.2,502.5-1136.8,602.6C5368.7-2053.7,4893-2034.1,4646.6-2061z");
            drawAction.run();
            gd.setTransform(transform);
        }

        @Override
        public void strokeOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::stroke);
        }

        @Override
        public void fillOnGraphicalDelegate(final GraphicalDelegate gd, final double x, final double y, final double ratio) {
            drawOnGraphicalDelegateImpl(gd, x, y, ratio, gd::fill);
        }

        @Override
        protected boolean isSquareChartEligible() {
            return true;
        }

        // Last of the sixteen god-only constants; the static filter drops it when GOD_MODE is
        // false.
        @Override
        protected boolean isGodModeOnlyEligible() {
            return true;
        }
    };

    // Enabled when a file named "god" exists in the working directory
    public static final boolean GOD_MODE;

    /**
     * Holds the eligible constants in declaration order: 12 entries without god mode, 28 with it;
     * getPointStyle is the only shown reader.
     */
    private static final PointStyle[] SQUARE_CHART_POINT_STYLES;
    /**
     * Equal to the array length and fixed once the class is initialized, so callers can tell after
     * how many indices getPointStyle starts repeating.
     */
    public static final int SQUARE_CHART_POINT_STYLE_COUNT;

    static {
        // Checked once during class initialization: creating or deleting the file later does not
        // change GOD_MODE or the list for the life of the loaded class.
        GOD_MODE = new File("god").exists();

        // EnumSet.allOf iterates in ordinal order, so the array keeps declaration order. The first
        // filter drops the four simple markers and the second drops the sixteen god-only ones
        // unless GOD_MODE is true; GOD_MODE is assigned above because this lambda reads it. Enum
        // constants are created before this block runs, so calling their flag methods here is
        // allowed.
        SQUARE_CHART_POINT_STYLES = EnumSet.allOf(PointStyle.class)
                .stream()
                .filter(PointStyle::isSquareChartEligible)
                .filter(pointStyle -> !pointStyle.isGodModeOnlyEligible() || GOD_MODE)
                .toArray(PointStyle[]::new);

        // Either 12 or 28 with the shown constants, never zero, so the modulo in getPointStyle
        // never divides by zero.
        SQUARE_CHART_POINT_STYLE_COUNT = SQUARE_CHART_POINT_STYLES.length;
    }

    /**
     * x and y give the marker centre and ratio multiplies every size; the constants that change
     * the delegate's transform undo it before returning, so repeated calls do not drift.
     */
    public abstract void strokeOnGraphicalDelegate(GraphicalDelegate gd, double x, double y, double ratio);

    /**
     * Uses the same geometry as the stroke method of the same constant, so a filled marker and its
     * outline cover the same area.
     */
    public abstract void fillOnGraphicalDelegate(GraphicalDelegate gd, double x, double y, double ratio);

    /**
     * Read only by the static block: true puts the constant into the cycling list, subject to the
     * god-mode filter.
     */
    protected abstract boolean isSquareChartEligible();

    /**
     * Consulted only for constants that passed the first filter; true means the constant is
     * included only when GOD_MODE is set.
     */
    protected abstract boolean isGodModeOnlyEligible();

    /**
     * Wraps the index with the remainder, so indices repeat the list; without god mode
     * getPointStyle(13) gives 13 % 12 = 1, SQUARED, while with god mode it gives LEAF_SHAPED. The
     * index must not be negative: -1 % 12 is -1 in Java and the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PointStyle getPointStyle(final int index) {
        return SQUARE_CHART_POINT_STYLES[index % SQUARE_CHART_POINT_STYLES.length];
    }

    /**
     * Prints the first hundred markers the cycle yields; with 12 entries that is eight full rounds
     * and four more, ending at CROSS_SHAPED, and with 28 entries the last line is ICECREAM_SHAPED.
     */
    public static void main(final String[] args) {
        for (int i = 0; i < 100; i++) {
            // Each line shows the constant's name, since no shown constant overrides toString.
            System.out.println(getPointStyle(i));
        }
    }
}
