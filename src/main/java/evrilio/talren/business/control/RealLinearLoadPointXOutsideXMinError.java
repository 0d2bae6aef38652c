package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SingleLinearLoad;

/**
 * erreur si le point d'application de la charge linéaire est à gauche de l'abscisse minimale du projet
 */
public class RealLinearLoadPointXOutsideXMinError extends AbstractSingleActionControl<RealLinearLoad, SingleLinearLoad> {

    /** la règle, partagée avec {@link LinearLoadFamilyPointXOutsideXMinError} */
    static final Rule<SingleLinearLoad, ConcreteLoad> RULE = new Rule<>(ControlGravity.ERROR, "x_charge_lineaire_inferieur_xmin_erreur", //$NON-NLS-1$
            (load, owner) -> load.getPointX() >= owner.getProject().getXMin());

    /**
     * constructeur
     * 
     * @param pRealLinearLoad la charge linéaire à contrôler
     */
    public RealLinearLoadPointXOutsideXMinError(RealLinearLoad pRealLinearLoad) {
        // The bound is inclusive: PointX equal to XMin passes. XMin is read from the owner's
        // project each time the rule runs, not at construction.
        super(pRealLinearLoad, List.of(pRealLinearLoad), RULE);
    }
}
