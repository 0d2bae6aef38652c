package evrilio.common.mesh;

import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import evrilio.common.ColorManager;
import evrilio.common.ValuedColor;

/**
 * Polygone convexe, partie d'un triangle d'isovaleurs comprise dans une bande de valeurs. Le champ y est
 * linéaire : il est retrouvé à partir des valeurs de ses points ({@link AbstractIsovaluePoint}), ou pris
 * constant, égal à la valeur de la couleur, si ses points n'en portent pas.
 */
public class IsovalueSubzone {

    private final ValuedColor color;
    /**
     * Points are stored with y negated (returned coordinates).
     */
    private final Path2D returnedPolygon = new Path2D.Double(Path2D.WIND_NON_ZERO);
    private double a, b, c;

    /**
     * @param color la couleur de la bande
     * @param points les sommets du polygone, dans l'ordre du contour (au moins 3)
     */
    public IsovalueSubzone(ColorManager.ValuedColor color, Point2D[] points) {
        if (points.length < 3) throw new IllegalArgumentException("A subzone needs 3 points, not " + points.length);
        this.color = (ValuedColor) color;
        returnedPolygon.moveTo(points[0].getX(), -points[0].getY());
        for (int i = 1; i < points.length; i++) returnedPolygon.lineTo(points[i].getX(), -points[i].getY());
        returnedPolygon.closePath();
        fitPlane(points);
    }

    /** Cherche le plan v = a.x + b.y + c passant par les trois points les plus écartés. */
    private void fitPlane(Point2D[] points) {
        // If no three valued points span a non-zero area, the plane stays constant: a = b = 0, c =
        // color value.
        c = color.getValue();
        double bestArea = 0;
        for (int i = 0; i < points.length; i++) {
            for (int j = i + 1; j < points.length; j++) {
                for (int k = j + 1; k < points.length; k++) {
                    Point2D p = points[i], q = points[j], r = points[k];
                    // Only AbstractIsovaluePoint instances carry a value.
                    if (!(p instanceof AbstractIsovaluePoint && q instanceof AbstractIsovaluePoint && r instanceof AbstractIsovaluePoint)) continue;
                    double qx = q.getX() - p.getX(), qy = q.getY() - p.getY(), rx = r.getX() - p.getX(), ry = r.getY() - p.getY();
                    // d is twice the signed triangle area. Collinear triples give 0 and are
                    // skipped, since bestArea starts at 0.
                    double d = qx * ry - rx * qy;
                    if (Math.abs(d) <= bestArea) continue;
                    bestArea = Math.abs(d);
                    double vp = ((AbstractIsovaluePoint) p).getValue();
                    double vq = ((AbstractIsovaluePoint) q).getValue() - vp, vr = ((AbstractIsovaluePoint) r).getValue() - vp;
                    // Cramer's rule for a*qx + b*qy = vq and a*rx + b*ry = vr. Example: p(0,0)=1,
                    // q(1,0)=3, r(0,1)=1 gives d=1, a=2, b=0, c=1.
                    a = (vq * ry - vr * qy) / d;
                    b = (qx * vr - rx * vq) / d;
                    c = vp - a * p.getX() - b * p.getY();
                }
            }
        }
    }

    /** Renvoie la couleur de la bande. */
    ValuedColor getValuedColor() {
        return color;
    }

    /** Renvoie le polygone en coordonnées retournées (y changé de signe), celles du dessin. */
    Path2D getReturnedPolygon() {
        return returnedPolygon;
    }

    /** Renvoie la valeur du champ au point (x, y), en coordonnées réelles. */
    double getValueAt(double x, double y) {
        // This takes real coordinates, so callers working from the polygon must negate y first.
        return a * x + b * y + c;
    }
}
