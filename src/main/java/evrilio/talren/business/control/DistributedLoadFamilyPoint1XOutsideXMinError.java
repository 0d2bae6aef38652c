package evrilio.talren.business.control;

import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point gauche d'une charge de la famille est à gauche de l'abscisse minimale du projet
 */
public class DistributedLoadFamilyPoint1XOutsideXMinError extends AbstractSingleActionControl<DistributedLoadFamily, SingleDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de charges réparties à contrôler
     */
    public DistributedLoadFamilyPoint1XOutsideXMinError(DistributedLoadFamily pDistributedLoadFamily) {
        // Shares RealDistributedLoadPoint1XOutsideXMinError.RULE; changing that rule changes this
        // family check as well as the single-load one.
        super(pDistributedLoadFamily, pDistributedLoadFamily, RealDistributedLoadPoint1XOutsideXMinError.RULE);
    }
}
