package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;

/**
 * erreur si les abscisses des points d'un profil de pressions interstitielles ne sont pas croissantes
 */
public class InterstitialPressureRangePointNotIncreasingError extends AbstractCachedControl<InterstitialPressureProfile> {

    /**
     * constructeur
     * 
     * @param pInterstitialPressureProfile le profil à contrôler
     */
    public InterstitialPressureRangePointNotIncreasingError(InterstitialPressureProfile pInterstitialPressureProfile) {
        super(pInterstitialPressureProfile);
    }

    /**
     * indique si les abscisses des points du profil sont croissantes (des points de même abscisse sont admis)
     * 
     * @param profile le profil
     * @return vrai si aucun point n'est à gauche du précédent
     */
    public static boolean areInterstitialPressureRangePointAbscissaeIncreasing(InterstitialPressureProfile profile) {
        // Being static, this test can be called without a control instance. A profile with zero or
        // one point passes; abscissae 1, 1, 4 pass, while 1, 4, 3 fail.
        for (int i = 1; i < profile.getInterstitialPressureRangePointCount(); i++) {
            if (profile.getInterstitialPressureRangePoint(i - 1).getX() > profile.getInterstitialPressureRangePoint(i).getX()) {
                return false;
            }
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return areInterstitialPressureRangePointAbscissaeIncreasing(controllable);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ControlGravity getGravity() {
        return ControlGravity.ERROR;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getMessage() {
        return Resource.getLabel("profil_pression_abscisses_croissantes_erreur"); //$NON-NLS-1$
    }
}
