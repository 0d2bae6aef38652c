package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * erreur si la tête du renforcement est à gauche de l'abscisse minimale du projet
 */
public class RealReinforcementPointXOutsideXMinError extends AbstractCachedControl<RealReinforcement> {

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementPointXOutsideXMinError(RealReinforcement pRealReinforcement) {
        super(pRealReinforcement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getPointX() >= controllable.getProject().getXMin();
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
        return Resource.getLabel("x_renforcement_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
