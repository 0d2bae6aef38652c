package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLoad;

/**
 * erreur si le nom de la charge est vide
 */
public class RealLoadEmptyNameError extends AbstractCachedControl<RealLoad> {

    /**
     * constructeur
     * 
     * @param pRealLoad la charge à contrôler
     */
    public RealLoadEmptyNameError(RealLoad pRealLoad) {
        super(pRealLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // The name is trimmed first, so a name made only of spaces, such as "   ", fails like an
        // empty one.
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
        return Resource.getLabel("nom_charge_vide_erreur"); //$NON-NLS-1$
    }
}
