package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealReinforcement;

/**
 * erreur si la tête du renforcement est à droite de l'abscisse maximale du projet
 */
public class RealReinforcementPointXOutsideXMaxError extends AbstractCachedControl<RealReinforcement> {

    /**
     * constructeur
     * 
     * @param pRealReinforcement le renforcement à contrôler
     */
    public RealReinforcementPointXOutsideXMaxError(RealReinforcement pRealReinforcement) {
        super(pRealReinforcement);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getPointX() <= controllable.getProject().getXMax();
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
        return Resource.getLabel("x_renforcement_superieur_xmax_erreur"); //$NON-NLS-1$
    }
}
