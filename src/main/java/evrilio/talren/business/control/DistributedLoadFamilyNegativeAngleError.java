package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si l'angle d'une charge de la famille est négatif
 */
public class DistributedLoadFamilyNegativeAngleError extends AbstractCachedControl<DistributedLoadFamily> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de charges réparties à contrôler
     */
    public DistributedLoadFamilyNegativeAngleError(DistributedLoadFamily pDistributedLoadFamily) {
        super(pDistributedLoadFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleDistributedLoad load : controllable) {
            if (load.getAngle() < 0.0) {
                return false;
            }
        }
        return true;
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
