package evrilio.talren.gui.undo;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;
import evrilio.talren.business.InterstitialPressureRangePoint;

/**
 * Base des éditions des points du tracé d'un profil de pressions interstitielles : l'édition remplace la suite des
 * points du profil, et défaite, remet l'ancienne.
 */
abstract class AbstractInterstitialPressureRangeEdit extends IndependantTalrenEdit {

    protected final InterstitialPressureProfile interstitialPressureProfile;
    private final InterstitialPressureRangePoint[] oldPoints;
    private final InterstitialPressureRangePoint[] newPoints;

    /**
     * Constructeur. À construire avant de modifier le profil : les anciens points sont lus ici.
     *
     * @param interstitialPressureProfile profil modifié
     * @param newPoints nouveaux points du tracé, dans l'ordre
     */
    AbstractInterstitialPressureRangeEdit(final InterstitialPressureProfile interstitialPressureProfile,
            final InterstitialPressureRangePoint[] newPoints) {
        this.interstitialPressureProfile = interstitialPressureProfile;
        // The old points are copied into a new array here, so later changes to the profile's list
        // do not alter them.
        this.oldPoints = pointsOf(interstitialPressureProfile);
        // Kept as given, not copied. The caller must not change this array afterwards, or redo
        // will write the changed points.
        this.newPoints = newPoints;
    }

    /** @return les points actuels du profil */
    static InterstitialPressureRangePoint[] pointsOf(final InterstitialPressureProfile interstitialPressureProfile) {
        // toArray with an empty array always returns a new array sized to the list. An empty
        // profile gives an empty array.
        return interstitialPressureProfile.getInterstitialPressureRangePoints()
                .toArray(new InterstitialPressureRangePoint[0]);
    }

    @Override
    public void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        // Undo puts back the whole point sequence read at construction, not a single point.
        done = false;
        interstitialPressureProfile.setInterstitialPressureRangePoints(oldPoints);
    }

    @Override
    public void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        // Redo puts back the given array itself.
        interstitialPressureProfile.setInterstitialPressureRangePoints(newPoints);
        done = true;
    }

    /**
     * @param key clé du libellé, dont %p est remplacé par le nom du profil
     * @return le libellé
     */
    protected String label(final String key) {
        // Only "%p" is replaced in the key's label.
        return Resource.getLabel(key, new String[] {"%p", interstitialPressureProfile.getName()});
    }
}
