package evrilio.talren.business.control;

import evrilio.talren.business.DistributedLoadFamily;
import evrilio.talren.business.SingleDistributedLoad;

/**
 * erreur si le point gauche d'une charge de la famille est à droite de l'abscisse maximale du projet
 */
public class DistributedLoadFamilyPoint1XOutsideXMaxError extends AbstractSingleActionControl<DistributedLoadFamily, SingleDistributedLoad> {

    /**
     * constructeur
     * 
     * @param pDistributedLoadFamily la famille de charges réparties à contrôler
     */
    public DistributedLoadFamilyPoint1XOutsideXMaxError(DistributedLoadFamily pDistributedLoadFamily) {
        // Shares RealDistributedLoadPoint1XOutsideXMaxError.RULE; changing that rule changes this
        // family check as well as the single-load one.
        super(pDistributedLoadFamily, pDistributedLoadFamily, RealDistributedLoadPoint1XOutsideXMaxError.RULE);
    }
}
