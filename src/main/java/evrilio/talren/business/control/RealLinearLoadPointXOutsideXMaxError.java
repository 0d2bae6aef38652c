package evrilio.talren.business.control;

import java.util.List;

import evrilio.talren.business.ConcreteLoad;
import evrilio.talren.business.RealLinearLoad;
import evrilio.talren.business.SingleLinearLoad;

/**
 * erreur si le point d'application de la charge linéaire est à droite de l'abscisse maximale du projet
 */
public class RealLinearLoadPointXOutsideXMaxError extends AbstractSingleActionControl<RealLinearLoad, SingleLinearLoad> {

    /** la règle, partagée avec {@link LinearLoadFamilyPointXOutsideXMaxError} */
    static final Rule<SingleLinearLoad, ConcreteLoad> RULE = new Rule<>(ControlGravity.ERROR, "x_charge_lineaire_superieur_xmax_erreur", //$NON-NLS-1$
            (load, owner) -> load.getPointX() <= owner.getProject().getXMax());

    /**
     * constructeur
     * 
     * @param pRealLinearLoad la charge linéaire à contrôler
     */
    public RealLinearLoadPointXOutsideXMaxError(RealLinearLoad pRealLinearLoad) {
        // The bound is inclusive: PointX equal to XMax passes. XMax is read from the owner's
        // project each time the rule runs, not at construction.
        super(pRealLinearLoad, List.of(pRealLinearLoad), RULE);
    }
}
