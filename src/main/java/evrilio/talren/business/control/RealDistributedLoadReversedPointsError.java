package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.RealDistributedLoad;

/**
 * vérifie que la charge répartie est définie dans un interval de x_gauche inférieur à x_droite
 */
public class RealDistributedLoadReversedPointsError extends AbstractCachedControl<RealDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pRealDistributedLoad la charge à contrôler
     */
    public RealDistributedLoadReversedPointsError(RealDistributedLoad pRealDistributedLoad) {
        super(pRealDistributedLoad);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // Equal abscissas pass. The error is raised only when point 1 x is strictly greater than
        // point 2 x.
        return controllable.getPoint1X() <= controllable.getPoint2X();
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
        // This label is shared with DistributedLoadFamilyReversedPointsError.
        return Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur"); //$NON-NLS-1$
    }
}
