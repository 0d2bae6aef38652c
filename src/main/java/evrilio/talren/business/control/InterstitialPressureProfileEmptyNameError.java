package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.InterstitialPressureProfile;

/**
 * erreur si le nom du profil de pressions interstitielles est vide
 */
public class InterstitialPressureProfileEmptyNameError extends AbstractCachedControl<InterstitialPressureProfile> {

    /**
     * constructeur
     * 
     * @param pInterstitialPressureProfile le profil à contrôler
     */
    public InterstitialPressureProfileEmptyNameError(InterstitialPressureProfile pInterstitialPressureProfile) {
        super(pInterstitialPressureProfile);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // A null name and a name made only of spaces both fail; the null test comes first, so trim
        // is never reached on null.
        return controllable.getName() != null && !controllable.getName().trim().isEmpty();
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
        return Resource.getLabel("nom_profil_pression_vide_erreur"); //$NON-NLS-1$
    }
}
