package evrilio.talren.gui.undo;

import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

/**
 * Nouvel ordre des points du tracé d'un profil de pressions interstitielles.
 */
public class InterstitialPressureRangePointOrderModificationEdit extends AbstractInterstitialPressureRangeEdit {

    /**
     * Constructeur.
     *
     * @param orderedPoints les points du profil dans leur nouvel ordre
     * @param interstitialPressureProfile profil
     */
    public InterstitialPressureRangePointOrderModificationEdit(final InterstitialPressureRangePoint[] orderedPoints,
            final InterstitialPressureProfile interstitialPressureProfile) {
        // The caller's array is cloned, so later writes into orderedPoints do not change what redo
        // applies. The points themselves are shared.
        super(interstitialPressureProfile, orderedPoints.clone());
    }

    @Override
    public String getPresentationName() {
        return label("trier_points_profil");
    }
}
