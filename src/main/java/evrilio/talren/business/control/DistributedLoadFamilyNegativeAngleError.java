package evrilio.talren.business.control;

import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si l'angle d'une charge de la famille est négatif
 */
public class DistributedLoadFamilyNegativeAngleError extends AbstractSingleActionControl<DistributedLoadFamily, SingleDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de charges réparties à contrôler
     */
    public DistributedLoadFamilyNegativeAngleError(DistributedLoadFamily pDistributedLoadFamily) {
        // Reuses RealDistributedLoadNegativeAngleError.RULE, so the family and single-load errors
        // always test the same condition.
        super(pDistributedLoadFamily, pDistributedLoadFamily, RealDistributedLoadNegativeAngleError.RULE);
    }
}
