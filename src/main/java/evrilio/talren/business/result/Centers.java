package evrilio.talren.business.result;

import java.util.Collections;
import java.util.Comparator;

import evrilio.common.ImmutablePoint;
import evrilio.common.List2;
import evrilio.common.SmartList;

/**
 * Ensemble des centres de surfaces de rupture, chacun avec le plus petit coefficient de sécurité obtenu.
 */
public class Centers {
    private final List2<Center> centers = new SmartList();
    private Center fMinCenter = null;

    Centers() { }

    /** Garde un centre, ou remplace celui du même point si son coefficient est plus petit. */
    void addIfNeeded(Center center) {
        // Any add may change the minimum, so the cached minimum is dropped and recomputed on the
        // next request.
        fMinCenter = null;

        int indexOfCenter = centers.indexOf(center);
        if (indexOfCenter == -1) {
            centers.add(center);
        }
        else if (center.getFMin() < centers.get(indexOfCenter).getFMin()) {
            centers.remove(indexOfCenter);
            centers.add(center);
        }
    }

    /** @return les centres */
    public Center[] getCenters() {
        return centers.toArray(new Center[centers.size()]);
    }

    /** @return les centres par coefficient croissant */
    public Center[] getSortedCenters() {
        // Sorts the backing list in place, so getCenters returns this order after the call.
        // Double.compare places NaN after every number.
        Collections.sort(centers, new Comparator<Center>() {
            public int compare(Center o1, Center o2) {
                return Double.compare(o1.getFMin(), o2.getFMin());
            }
        });
        return getCenters();
    }

    /** @return le centre du plus petit coefficient, ou null */
    public synchronized Center getFMinCenter() {
        // Cached until the next addIfNeeded. Null when no center has been added.
        if (fMinCenter == null) {
            Center[] sortedCenters = getSortedCenters();
            if (sortedCenters.length > 0) {
                fMinCenter = sortedCenters[0];
            }
        }
        return fMinCenter;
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
        for (Center center : centers) {
            if (center.getPoint().equals(point)) {
                return center.getFMin();
            }
        }
        return Double.NaN;
    }
}
