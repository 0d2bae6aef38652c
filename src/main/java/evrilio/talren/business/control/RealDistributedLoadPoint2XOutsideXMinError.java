package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * erreur si le point droit de la charge répartie est à gauche de l'abscisse minimale du projet
 */
public class RealDistributedLoadPoint2XOutsideXMinError extends AbstractCachedControl<RealDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadPoint2XOutsideXMinError(RealDistributedLoad pRealDistributedLoad) {
        super(pRealDistributedLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getPoint2X() >= controllable.getProject().getXMin();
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
        return Resource.getLabel("x_droit_charge_repartie_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
