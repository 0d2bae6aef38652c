package evrilio.talren.gui.undo;

import java.util.Arrays;

import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

/**
 * Suppression d'un point du tracé d'un profil de pressions interstitielles.
 */
public class InterstitialPressureRangePointDeletionEdit extends AbstractInterstitialPressureRangeEdit {

    /**
     * Constructeur.
     *
     * @param point point supprimé
     * @param interstitialPressureProfile profil
     */
    public InterstitialPressureRangePointDeletionEdit(final InterstitialPressureRangePoint point,
            final InterstitialPressureProfile interstitialPressureProfile) {
        // Points are compared by identity, not equals: an equal but distinct point stays. If the
        // point is not in the profile, the target list keeps every point.
        super(interstitialPressureProfile, Arrays.stream(pointsOf(interstitialPressureProfile))
                .filter(aPoint -> aPoint != point).toArray(InterstitialPressureRangePoint[]::new));
    }

    @Override
    public String getPresentationName() {
        return label("supprimer_point_profil");
    }
}
