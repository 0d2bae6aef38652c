package evrilio.talren.gui.undo;

import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

/**
 * Suppression de tous les points du tracé d'un profil de pressions interstitielles.
 */
public class InterstitialPressureRangePointsDeletionEdit extends AbstractInterstitialPressureRangeEdit {

    /**
     * Constructeur.
     *
     * @param interstitialPressureProfile profil
     */
    public InterstitialPressureRangePointsDeletionEdit(final InterstitialPressureProfile interstitialPressureProfile) {
        // The target is always an empty list, whatever the profile holds when the edit is made.
        super(interstitialPressureProfile, new InterstitialPressureRangePoint[0]);
    }

    @Override
    public String getPresentationName() {
        return label("supprimer_points_profil");
    }
}
