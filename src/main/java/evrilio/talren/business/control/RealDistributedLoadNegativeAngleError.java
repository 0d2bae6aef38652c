package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * erreur si l'angle de la charge répartie est négatif
 */
public class RealDistributedLoadNegativeAngleError extends AbstractCachedControl<RealDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge répartie à contrôler
     */
    public RealDistributedLoadNegativeAngleError(RealDistributedLoad pRealDistributedLoad) {
        super(pRealDistributedLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        return controllable.getAngle() >= 0.0;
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
        return Resource.getLabel("angle_charge_repartie_negatif_erreur"); //$NON-NLS-1$
    }
}
