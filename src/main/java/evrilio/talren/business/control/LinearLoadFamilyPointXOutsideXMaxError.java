package evrilio.talren.business.control;

import evrilio.talren.business.LinearLoadFamily;
import evrilio.talren.business.SingleLinearLoad;

/**
 * erreur si le point d'application d'une charge de la famille est à droite de l'abscisse maximale du projet
 */
public class LinearLoadFamilyPointXOutsideXMaxError extends AbstractSingleActionControl<LinearLoadFamily, SingleLinearLoad> {

    /**
     * constructeur
     * 
     * @param pLinearLoadFamily la famille de charges linéaires à contrôler
     */
    public LinearLoadFamilyPointXOutsideXMaxError(LinearLoadFamily pLinearLoadFamily) {
        // Reuses RealLinearLoadPointXOutsideXMaxError.RULE, so the family and single-load errors
        // always test the same condition.
        super(pLinearLoadFamily, pLinearLoadFamily, RealLinearLoadPointXOutsideXMaxError.RULE);
    }
}
