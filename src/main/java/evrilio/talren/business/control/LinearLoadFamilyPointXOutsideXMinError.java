package evrilio.talren.business.control;

import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.SingleLinearLoad;

/**
 * erreur si le point d'application d'une charge de la famille est à gauche de l'abscisse minimale du projet
 */
public class LinearLoadFamilyPointXOutsideXMinError extends AbstractSingleActionControl<LinearLoadFamily, SingleLinearLoad> {

    /**
     * constructeur
     * 
     * @param pLinearLoadFamily la famille de charges linéaires à contrôler
     */
    public LinearLoadFamilyPointXOutsideXMinError(LinearLoadFamily pLinearLoadFamily) {
        // Reuses RealLinearLoadPointXOutsideXMinError.RULE, so the family and single-load errors
        // always test the same condition.
        super(pLinearLoadFamily, pLinearLoadFamily, RealLinearLoadPointXOutsideXMinError.RULE);
    }
}
