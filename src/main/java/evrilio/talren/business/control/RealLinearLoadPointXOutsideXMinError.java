package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealLinearLoad;

/**
 * erreur si le point d'application de la charge linéaire est à gauche de l'abscisse minimale du projet
 */
public class RealLinearLoadPointXOutsideXMinError extends AbstractCachedControl<RealLinearLoad> {

    /**
     * constructeur
     * 
     * @param pRealLinearLoad la charge linéaire à contrôler
     */
    public RealLinearLoadPointXOutsideXMinError(RealLinearLoad pRealLinearLoad) {
        super(pRealLinearLoad);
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
        return Resource.getLabel("x_charge_lineaire_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
