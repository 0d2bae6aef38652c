package evrilio.common.mesh;

import java.awt.Shape;
import java.awt.geom.Path2D;

import evrilio.common.List2;
import evrilio.common.SmartList;
import evrilio.common.ValuedColor;

/**
 * Zone d'isovaleurs : réunion des sous-zones d'une même couleur (une bande de valeurs).
 */
public class IsovalueZone {

    private final ValuedColor color;
    /**
     * Subzones keep the order in which they were added.
     */
    private final List2<IsovalueSubzone> subzones = new SmartList<>();
    private final Path2D returnedArea = new Path2D.Double(Path2D.WIND_NON_ZERO);

    IsovalueZone(ValuedColor color) {
        this.color = color;
    }

    void add(IsovalueSubzone subzone) {
        subzones.add(subzone);
        // With connect false, each polygon stays its own closed subpath instead of being joined to
        // the previous one.
        returnedArea.append(subzone.getReturnedPolygon(), false);
    }

    List2<IsovalueSubzone> getSubzones() {
        return subzones;
    }

    /** Renvoie la couleur de la zone. */
    public ValuedColor getValuedColor() {
        return color;
    }

    /** Renvoie la surface de la zone en coordonnées retournées (y changé de signe), prête à remplir. */
    public Shape getReturnedArea() {
        return returnedArea;
    }
}
