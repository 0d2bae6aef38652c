package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point droit d'une charge de la famille est à gauche de l'abscisse minimale du projet
 */
public class DistributedLoadFamilyPoint2XOutsideXMinError extends AbstractCachedControl<DistributedLoadFamily> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de charges réparties à contrôler
     */
    public DistributedLoadFamilyPoint2XOutsideXMinError(DistributedLoadFamily pDistributedLoadFamily) {
        super(pDistributedLoadFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        for (SingleDistributedLoad load : controllable) {
            if (load.getPoint2X() < controllable.getProject().getXMin()) {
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
        return Resource.getLabel("x_droit_charge_repartie_inferieur_xmin_erreur"); //$NON-NLS-1$
    }
}
