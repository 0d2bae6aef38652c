package evrilio.talren.gui.undo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

/**
 * Ajout d'un point au tracé d'un profil de pressions interstitielles.
 */
public class InterstitialPressureRangePointAdditionEdit extends AbstractInterstitialPressureRangeEdit {

    /**
     * Constructeur.
     *
     * @param point point ajouté
     * @param interstitialPressureProfile profil
     * @param index rang du point dans le tracé
     */
    public InterstitialPressureRangePointAdditionEdit(final InterstitialPressureRangePoint point,
            final InterstitialPressureProfile interstitialPressureProfile, final int index) {
        // The target list is built here from the profile as it is at construction, so the edit
        // must be made before the point is added to the profile.
        super(interstitialPressureProfile, inserted(point, interstitialPressureProfile, index));
    }

    private static InterstitialPressureRangePoint[] inserted(final InterstitialPressureRangePoint point,
            final InterstitialPressureProfile interstitialPressureProfile, final int index) {
        // Arrays.asList gives a fixed-size list, so it is copied before the insertion. The index
        // runs from 0 to the current count; with 3 points, index 3 appends.
        final List<InterstitialPressureRangePoint> points = new ArrayList<>(Arrays.asList(pointsOf(interstitialPressureProfile)));
        points.add(index, point);
        return points.toArray(new InterstitialPressureRangePoint[0]);
    }

    @Override
    public String getPresentationName() {
        return label("ajouter_point_profil");
    }
}
