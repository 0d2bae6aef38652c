package evrilio.common.mesh;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.util.LinkedHashMap;
import java.util.Map;

import evrilio.common.Sequence;
import evrilio.common.SmartList;

/**
 * Carte d'isovaleurs : les sous-zones ajoutées sont réunies en zones, une par couleur (même RGB).
 * Une carte vide peut être marquée « calculée » pour signaler qu'un calcul a eu lieu sans rien donner
 * (il ne doit pas être relancé).
 */
public class IsovalueZoneMap {

    /**
     * Keyed by RGB, so colors with the same RGB but different values share one zone. The map keeps
     * first-appearance order.
     */
    private final Map<Integer, IsovalueZone> zones = new LinkedHashMap<>();
    private final Path2D returnedTotalArea = new Path2D.Double(Path2D.WIND_NON_ZERO);
    /**
     * Add never clears this flag. Only the setter changes it.
     */
    private boolean emptyButCalculated;

    /** Ajoute une sous-zone à la zone de sa couleur. */
    public void add(IsovalueSubzone subzone) {
        // The zone takes the ValuedColor of the first subzone seen with that RGB.
        zones.computeIfAbsent(subzone.getValuedColor().getRGB(), rgb -> new IsovalueZone(subzone.getValuedColor())).add(subzone);
        returnedTotalArea.append(subzone.getReturnedPolygon(), false);
    }

    /** Renvoie les zones, dans l'ordre d'apparition de leurs couleurs. */
    public Sequence<IsovalueZone> getIsovalueZones() {
        // A new list is built on each call.
        return new SmartList<>(zones.values());
    }

    /** Renvoie la surface couverte par toutes les zones, en coordonnées retournées (y changé de signe). */
    public Shape getReturnedTotalArea() {
        return returnedTotalArea;
    }

    /** Indique si la carte est vide alors que le calcul a eu lieu. */
    public boolean isEmptyButCalculated() {
        return emptyButCalculated;
    }

    /** Marque la carte comme calculée bien que vide (ou l'inverse). */
    public void setEmptyButCalculated(boolean emptyButCalculated) {
        this.emptyButCalculated = emptyButCalculated;
    }
}
