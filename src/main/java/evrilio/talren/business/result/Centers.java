package evrilio.talren.business.result;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import evrilio.common.ImmutablePoint;

/**
 * Ensemble des centres de surfaces de rupture, chacun avec le plus petit coefficient de sécurité obtenu.
 */
public class Centers {

    private final Map<ImmutablePoint, Center> centers = new LinkedHashMap<>();

    /** Garde un centre, ou son coefficient s'il est plus petit que celui déjà connu. */
    void addIfNeeded(ImmutablePoint point, double fMin) {
        Center known = centers.get(point);
        if (known == null || fMin < known.getFMin()) {
            centers.put(point, new Center(point, fMin));
        }
    }

    /** @return les centres */
    public Center[] getCenters() {
        return centers.values().toArray(new Center[0]);
    }

    /** @return les centres par coefficient croissant */
    public Center[] getSortedCenters() {
        return centers.values().stream().sorted(Comparator.comparingDouble(Center::getFMin)).toArray(Center[]::new);
    }

    /** @return le centre du plus petit coefficient, ou null */
    public Center getFMinCenter() {
        return centers.values().stream().min(Comparator.comparingDouble(Center::getFMin)).orElse(null);
    }

    /** @return le nombre de centres */
    public int getSize() {
        return centers.size();
    }

    /**
     * @param point un centre
     * @return son plus petit coefficient, NaN s'il est inconnu
     */
    public double getFMinForPoint(ImmutablePoint point) {
        Center center = centers.get(point);
        return center == null ? Double.NaN : center.getFMin();
    }
}
