package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

/**
 * erreur si le point d'application de la charge linéaire est à droite de l'abscisse maximale du projet
 */
public class RealLinearLoadPointXOutsideXMaxError extends AbstractCachedControl<RealLinearLoad> {

    /**
     * constructeur
     * 
     * @param pRealLinearLoad la charge linéaire à contrôler
     */
    public RealLinearLoadPointXOutsideXMaxError(RealLinearLoad pRealLinearLoad) {
        super(pRealLinearLoad);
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
        return Resource.getLabel("x_charge_lineaire_superieur_xmax_erreur"); //$NON-NLS-1$
    }
}
