package evrilio.common;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Aire ({@link Area}) dont les opérations booléennes résistent aux géométries dégénérées : si le calcul de
 * java.awt.geom échoue (erreur interne sur des courbes presque confondues), il est refait sur des copies dont les
 * coordonnées sont arrondies à 1e-9 près ; s'il échoue encore, l'aire reste inchangée et l'échec est journalisé.
 */
public class SecureArea extends Area {

    /**
     * Retried operations round every coordinate to a multiple of this step, so 0.12345678912
     * becomes 0.123456789.
     */
    private static final double GRID = 1e-9;

    /** Crée une aire vide. */
    public SecureArea() {
    }

    /** Crée l'aire de la forme donnée. */
    public SecureArea(Shape shape) {
        super(shape);
    }

    @Override
    public void add(Area rhs) {
        apply(rhs, super::add, Area::add);
    }

    @Override
    public void subtract(Area rhs) {
        apply(rhs, super::subtract, Area::subtract);
    }

    @Override
    public void intersect(Area rhs) {
        apply(rhs, super::intersect, Area::intersect);
    }

    @Override
    public void exclusiveOr(Area rhs) {
        apply(rhs, super::exclusiveOr, Area::exclusiveOr);
    }

    private void apply(Area rhs, Consumer<Area> operationOnThis, BiConsumer<Area, Area> operation) {
        try {
            operationOnThis.accept(rhs);
        } catch (RuntimeException | InternalError e) {
            try {
                // The operation runs on rounded copies, so a second failure leaves this area
                // untouched. This area is changed only after the retry succeeds.
                Area result = snapped(this);
                operation.accept(result, snapped(rhs));
                // Area has no setter, so the result is copied in by clearing this area and adding
                // the result to it.
                reset();
                super.add(result);
            } catch (RuntimeException | InternalError e2) {
                Common.getLogger().warn("Area operation failed, area left unchanged: " + e2);
            }
        }
    }

    /** Copie (en {@link Area} simple) de l'aire dont les coordonnées sont arrondies à la grille. */
    private static Area snapped(Area area) {
        Path2D.Double path = new Path2D.Double();
        double[] c = new double[6];
        for (PathIterator it = area.getPathIterator(null); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            // All six slots are rounded, even those the segment does not use. They are never read
            // for that segment type.
            for (int i = 0; i < c.length; i++) {
                c[i] = Math.rint(c[i] / GRID) * GRID;
            }
            switch (type) {
                case PathIterator.SEG_MOVETO -> path.moveTo(c[0], c[1]);
                case PathIterator.SEG_LINETO -> path.lineTo(c[0], c[1]);
                case PathIterator.SEG_QUADTO -> path.quadTo(c[0], c[1], c[2], c[3]);
                case PathIterator.SEG_CUBICTO -> path.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                // Only SEG_CLOSE remains at this point.
                default -> path.closePath();
            }
        }
        path.setWindingRule(PathIterator.WIND_EVEN_ODD);
        return new Area(path);
    }
}
