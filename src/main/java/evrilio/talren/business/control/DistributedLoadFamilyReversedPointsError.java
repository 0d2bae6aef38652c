package evrilio.talren.business.control;

import evrilio.common.Resource;
import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * vérifie que les points de charges répartis sont bien ordonnés en cas de famille de surcharges
 */
public class DistributedLoadFamilyReversedPointsError extends AbstractCachedControl<DistributedLoadFamily> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de surcharges à contrôler
     */
    public DistributedLoadFamilyReversedPointsError(DistributedLoadFamily pDistributedLoadFamily) {
        super(pDistributedLoadFamily);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isPassedImpl() {
        // An empty family passes. The check stops at the first load whose abscissas are reversed.
        for (SingleDistributedLoad surcharge : controllable) {
            // Equal abscissas are accepted. Only a point 1 x strictly greater than the point 2 x
            // fails.
            if (surcharge.getPoint1X() > surcharge.getPoint2X()) {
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
        // The same label is used by RealDistributedLoadReversedPointsError.
        return Resource.getLabel("x_gauche_superieur_x_droite_surcharge_repartie_erreur"); //$NON-NLS-1$
    }
}
