/*
 * Finds the drawn point of a chart's visible curves that lies nearest the mouse, then reads each
 * curve's value at that point's ordinate for the tooltip. findNearestPoint measures distances
 * after passing both the mouse and each candidate through the converter, so both axes weigh the
 * same. The value, colour and text methods each look for the first fragment segment whose
 * ordinates span the chosen ordinate. Text builds on the values and adds the curve's formatter,
 * unit and tooltip name.
 */
package evrilio.talren.gui.graph;

import javafx.geometry.Point2D;
import javafx.scene.paint.Color;

/**
 * Infobulle fondée sur la mesure des distances à l'écran : le point retenu est le point des courbes visibles
 * le plus proche de la souris, en pixels ; à son ordonnée, chaque courbe donne sa valeur, interpolée
 * linéairement sur le fragment qui couvre cette ordonnée (un intervalle pour une enveloppe).
 */
public class MeasureBasedTooltipFeeder implements TooltipFeeder {

    @Override
    public Point2D findNearestPoint(Chart chart, Point2D point, CoordinateSystemConverter converter) {
        // The mouse goes through the same conversion as every candidate, so their distances
        // compare in one space.
        Point2D mouse = converter.convert(point.getX(), point.getY());
        Point2D nearestPoint = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        for (Curve curve : chart.getCurves()) {
            if (curve.getStyle() == CurveStyle.NONE) {
                continue;
            }
            for (CurveFragment fragment : curve.getFragments()) {
                for (int i = 0; i < fragment.getPointCount(); i++) {
                    // An envelope offers both its minimum and its maximum edge at each index, so
                    // either edge can be picked.
                    double[] xs = fragment.isEnvelope()
                            ? new double[] { fragment.getMinX(i), fragment.getMaxX(i) }
                            : new double[] { fragment.getX(i) };
                    for (double x : xs) {
                        // A mirrored curve is drawn with its abscissa negated, so the candidate,
                        // and the returned point, use that drawn position.
                        Point2D candidate = new Point2D(curve.isMirrored() ? -x : x, fragment.getY(i));
                        if (Double.isNaN(candidate.getX()) || Double.isNaN(candidate.getY())) {
                            continue;
                        }
                        double distance = converter.convert(candidate.getX(), candidate.getY()).distance(mouse);
                        // The comparison is strict, so on a tie the first point found wins; with
                        // no usable point the result stays null.
                        if (distance < nearestDistance) {
                            nearestDistance = distance;
                            nearestPoint = candidate;
                        }
                    }
                }
            }
        }
        return nearestPoint;
    }

    @Override
    public Point2D[] getCurveValuesAtPoint(Curve curve, Point2D point) {
        if (curve.getStyle() == CurveStyle.NONE) {
            return null;
        }
        double y = point.getY();
        for (CurveFragment fragment : curve.getFragments()) {
            int i = findIndex(fragment, y);
            if (i < 0) {
                continue;
            }
            // j is clamped to the last index: for a single-point fragment i and j are both 0 and t
            // is 0, so the lone value is returned.
            int j = Math.min(i + 1, fragment.getPointCount() - 1);
            // For example, ordinates 2 and 4 with y = 3 give t = 0.5, so abscissas 10 and 20
            // interpolate to 15.
            double t = getRatio(fragment, i, y);
            if (fragment.isEnvelope()) {
                return new Point2D[] {
                        new Point2D(interpolate(fragment.getMinX(i), fragment.getMinX(j), t), y),
                        new Point2D(interpolate(fragment.getMaxX(i), fragment.getMaxX(j), t), y) };
            }
            return new Point2D[] { new Point2D(interpolate(fragment.getX(i), fragment.getX(j), t), y) };
        }
        return null;
    }

    @Override
    public Color getColorAtPoint(Curve curve, Point2D point) {
        for (CurveFragment fragment : curve.getFragments()) {
            // The colour of the first fragment that spans the ordinate and has its own colour
            // wins; otherwise the curve's colour is used.
            if (findIndex(fragment, point.getY()) >= 0 && fragment.getFragmentColor() != null) {
                return fragment.getFragmentColor();
            }
        }
        return curve.getColor();
    }

    @Override
    public Script getCurveTextAtPoint(Curve curve, Point2D point) {
        Point2D[] values = getCurveValuesAtPoint(curve, point);
        Formatter formatter = curve.getFormatter();
        if (values == null || formatter == null) {
            return null;
        }
        // An envelope shows as "[min ; max]", a plain curve as one formatted value.
        String text = values.length == 1 ? formatter.format(values[0].getX())
                : "[" + formatter.format(values[0].getX()) + " ; " + formatter.format(values[1].getX()) + "]";
        if (curve.getUnit() != null && curve.getUnit().getRawUnit() != null && !curve.getUnit().getRawUnit().isEmpty()) {
            text += " " + curve.getUnit().getRawUnit();
        }
        Script name = curve.getNaming() == null ? null : curve.getNaming().getTooltipName();
        // A blank or missing name leaves only the value; otherwise the text reads "name = value".
        return name == null || name.isEmpty() ? new Script(text) : name.cloneScript().append(" = " + text);
    }

    /**
     * @return le rang i du premier segment [i, i + 1] du fragment qui couvre l'ordonnée (le dernier point
     * d'un fragment réduit à un point), ou -1 si aucun
     */
    private static int findIndex(CurveFragment fragment, double y) {
        if (fragment.getPointCount() == 1) {
            // A lone point matches only on exact equality of ordinates.
            return fragment.getY(0) == y ? 0 : -1;
        }
        for (int i = 0; i < fragment.getPointCount() - 1; i++) {
            double y0 = fragment.getY(i);
            double y1 = fragment.getY(i + 1);
            // Taking min and max accepts segments whose ordinates go down as well as up.
            if (Math.min(y0, y1) <= y && y <= Math.max(y0, y1)) {
                return i;
            }
        }
        return -1;
    }

    /** @return la position de l'ordonnée sur le segment [i, i + 1], entre 0 et 1 */
    private static double getRatio(CurveFragment fragment, int i, double y) {
        if (fragment.getPointCount() == 1) {
            return 0;
        }
        double y0 = fragment.getY(i);
        double y1 = fragment.getY(i + 1);
        // A flat segment gives t = 0 rather than dividing by zero, so its first point is used.
        return y1 == y0 ? 0 : (y - y0) / (y1 - y0);
    }

    private static double interpolate(double v0, double v1, double t) {
        // At t = 0 the start value is returned unchanged, even when the end value is infinite or
        // NaN.
        return t == 0 ? v0 : v0 + t * (v1 - v0);
    }
}
