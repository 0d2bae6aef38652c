package evrilio.common.mesh;

import java.awt.geom.Point2D;
import java.util.Objects;

/**
 * Triangle d'un maillage avec la valeur du champ à chacun de ses sommets ; le champ varie linéairement
 * à l'intérieur. Le découpage en bandes de valeurs en est tiré par son conteneur.
 */
public class IsovalueTriangle {

    /**
     * The points are kept as given, so later changes to a passed Point2D show through here.
     */
    private final Point2D point1, point2, point3;
    private final double value1, value2, value3;

    /**
     * @param point1 premier sommet
     * @param point2 deuxième sommet
     * @param point3 troisième sommet
     * @param value1 valeur au premier sommet
     * @param value2 valeur au deuxième sommet
     * @param value3 valeur au troisième sommet
     * @param container le conteneur auquel le triangle appartient (non null)
     */
    public IsovalueTriangle(Point2D point1, Point2D point2, Point2D point3, double value1, double value2, double value3,
            IsovalueContainer container) {
        // The container is checked but not stored. This only rejects null early.
        Objects.requireNonNull(container, "container");
        this.point1 = point1;
        this.point2 = point2;
        this.point3 = point3;
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    /** Renvoie le premier sommet. */
    public Point2D getPoint1() {
        return point1;
    }

    /** Renvoie le deuxième sommet. */
    public Point2D getPoint2() {
        return point2;
    }

    /** Renvoie le troisième sommet. */
    public Point2D getPoint3() {
        return point3;
    }

    /** Renvoie la valeur au premier sommet. */
    public double getValue1() {
        return value1;
    }

    /** Renvoie la valeur au deuxième sommet. */
    public double getValue2() {
        return value2;
    }

    /** Renvoie la valeur au troisième sommet. */
    public double getValue3() {
        return value3;
    }
}
