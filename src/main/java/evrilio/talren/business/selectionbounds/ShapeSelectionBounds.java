package evrilio.talren.business.selectionbounds;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Zone de sélection donnée par une forme quelconque (par exemple le tracé épaissi de l'arc d'un moment).
 */
public class ShapeSelectionBounds implements SelectionBounds {

    private final Shape shape;

    /**
     * Crée la zone couverte par la forme donnée.
     * @param shape la forme, en coordonnées réelles
     */
    public ShapeSelectionBounds(Shape shape) {
        // Kept as given, not copied; a mutable shape changed later changes the zone.
        this.shape = shape;
    }

    @Override
    public boolean contains(Point2D point) {
        // Shape.contains tests the interior, so a thin outline must already be thickened into an
        // area to be clickable.
        return shape.contains(point);
    }
}
