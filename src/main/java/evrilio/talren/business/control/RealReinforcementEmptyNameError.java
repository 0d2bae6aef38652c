package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * erreur si le nom du renforcement est vide
 */
public class RealReinforcementEmptyNameError extends AbstractCachedControl<RealReinforcement> {

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementEmptyNameError(RealReinforcement pRealReinforcement) {
        super(pRealReinforcement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The name is trimmed first, so a name made only of spaces, such as "   ", fails like an
        // empty one. This is the same test as the one used for loads.
        return !controllable.getName().trim().isEmpty();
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
        return Resource.getLabel("nom_renforcement_vide_erreur"); //$NON-NLS-1$
    }
}
